/*
 * A TextView that applies its XML typeface attribute through TypefaceInitializer in both
 * attribute-taking constructors; it is also the parent of the gradient and resizing text views.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView
		extends TextView {
	public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context,
				attrs,
				defStyle);
		TypefaceInitializer.setTypefaceToView(attrs,
				this);
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context,
				attrs);
		TypefaceInitializer.setTypefaceToView(attrs,
				this);
	}

	public TypefaceTextView(Context context) {
		super(context);
	}
}
