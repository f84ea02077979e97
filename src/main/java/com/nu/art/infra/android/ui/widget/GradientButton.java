package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.mideno.android.infra.R;

/**
 * Draws a shader to create a gradient in the text in the TextView.  Allows there to be multiple colors in the text.
 */
public class GradientButton
	extends TypefaceButton {

	/**
	 * Horizontal gradient over a fixed 600 px with CLAMP, so text beyond x = 600 takes the end
	 * color.
	 */
	Shader	shader;

	int	gradientStartColor;

	int	gradientEndColor;

	public GradientButton(Context context) {
		super(context);
	}

	public GradientButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		createShader(context, attrs, 0);
	}

	public GradientButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createShader(context, attrs, defStyle);
	}

	/**
	 * Re-reads both colors from attributes and rebuilds the shader.
	 */
	public void init(Context context, AttributeSet attrs, int defStyle) {
		createShader(context, attrs, defStyle);
	}

	public void createShader(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView, defStyle, 0);
		try {
			// Raw ARGB ints. The default 0 is fully transparent.
			gradientStartColor = a.getInt(R.styleable.GradientTextView_gradientStart, 0);
			gradientEndColor = a.getInt(R.styleable.GradientTextView_gradientEnd, 0);
			drawShader();
		} finally {
			a.recycle();
		}
	}

	private void drawShader() {
		shader = new LinearGradient(0, 0, 600, 0, new int[] { gradientStartColor, gradientEndColor }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		getPaint().setShader(shader);
	}

	@Override protected void onDraw(Canvas canvas) {
		// Rebuilds the shader from the current colors, so a color set since the last draw shows in
		// this one.
		drawShader();
		super.onDraw(canvas);
	}

	public void setGradientStartColor(int color) {
		this.gradientStartColor = color;
		// postInvalidate can also be called from off the UI thread.
		postInvalidate();
	}

	public void setGradientEndColor(int color) {
		this.gradientEndColor = color;
		postInvalidate();
	}
}
