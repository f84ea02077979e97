/*
 * Paints a text view's glyphs with a vertical two-colour gradient whose colours come from XML
 * attributes, on top of the typeface handling of its parent. Both attribute-taking constructors
 * build the shader after super has set the text size, skipping it in the layout editor; the
 * Context-only constructor keeps the plain paint.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.mideno.android.infra.R;

public class GradientTextView
		extends TypefaceTextView {

	int gtadientStart, gtadientEnd;
	Shader shader;

	public GradientTextView(Context context) {
		super(context);
	}

	public GradientTextView(Context context,
			AttributeSet attrs) {
		super(context,
				attrs);
		if (!isInEditMode())
			createShader(context,
					attrs,
					0);
	}

	public GradientTextView(Context context,
			AttributeSet attrs,
			int defStyle) {
		super(context,
				attrs,
				defStyle);
		if (!isInEditMode())
			createShader(context,
					attrs,
					defStyle);
	}

	public void createShader(Context context,
			AttributeSet attrs,
			int defStyle) {

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.GradientTextView,
				defStyle,
				0);
		try {
			// With no attribute the colour is 0, which as ARGB is fully transparent.
			gtadientStart = a.getInt(R.styleable.GradientTextView_gradientStart,
					0);
			gtadientEnd = a.getInt(R.styleable.GradientTextView_gradientEnd,
					0);

			// The gradient spans y=0 down to y equal to the text size in pixels, and CLAMP keeps
			// the end colour below that, so with a 40px size any text lower than 40px is drawn in
			// the end colour alone.
			shader = new LinearGradient(0,
					0,
					0,
					getTextSize(),
					new int[] { gtadientStart, gtadientEnd }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
			getPaint().setShader(shader);
		} finally {
			a.recycle();
		}
	}
}
