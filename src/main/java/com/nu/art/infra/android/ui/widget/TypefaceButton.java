/*
 * A Button whose XML-inflated constructors apply the typeface attribute through
 * TypefaceInitializer; the Context-only constructor keeps the default typeface, and setEnabled
 * simply defers to Button.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TypefaceButton
		extends Button {
	public TypefaceButton(Context context) {
		super(context);
	}

	public TypefaceButton(Context context, AttributeSet attrs) {
		super(context,
				attrs);
		TypefaceInitializer.setTypefaceToView(attrs,
				this);
	}

	public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context,
				attrs,
				defStyle);
		TypefaceInitializer.setTypefaceToView(attrs,
				this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
}
