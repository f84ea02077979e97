/*
 * A Chronometer that, when inflated with XML attributes, sets its typeface through
 * TypefaceInitializer; the Context-only constructor leaves the default typeface in place.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class TypefaceChronometer
		extends Chronometer {
	public TypefaceChronometer(Context context) {
		super(context);
	}

	public TypefaceChronometer(Context context, AttributeSet attrs) {
		super(context,
				attrs);
		TypefaceInitializer.setTypefaceToView(attrs,
				this);
	}

	public TypefaceChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context,
				attrs,
				defStyle);
		TypefaceInitializer.setTypefaceToView(attrs,
				this);
	}
}
