/*
 * A RadioButton whose XML-inflated constructors set the typeface attribute through
 * TypefaceInitializer; the Context-only constructor leaves the platform default typeface
 * untouched.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TypefaceRadioButton
		extends RadioButton {
	public TypefaceRadioButton(Context context) {
		super(context);
	}

	public TypefaceRadioButton(Context context, AttributeSet attrs) {
		super(context,
				attrs);
		TypefaceInitializer.setTypefaceToView(attrs,
				this);
	}

	public TypefaceRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context,
				attrs,
				defStyle);
		TypefaceInitializer.setTypefaceToView(attrs,
				this);
	}
}
