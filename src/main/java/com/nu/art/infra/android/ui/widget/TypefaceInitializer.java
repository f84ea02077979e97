/*
 * Reads the typeface attribute from a view's XML attributes and, when one is set, puts the
 * matching font from FontUtil on the TextView; the Typeface widgets here call it from their
 * attribute-taking constructors.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mideno.android.infra.R;
import com.nu.art.infra.android.ui.FontUtil;

public class TypefaceInitializer {
	public static void setTypefaceToView(AttributeSet attrs, TextView view) {
		// Views built from code and the layout preview keep their default typeface.
		if (attrs == null || view.isInEditMode())
			return;

		TypedArray a = view.getContext().getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.TypefaceTextView,
				0,
				0);

		try {
			int typeface = a.getInteger(R.styleable.TypefaceTextView_typeface,
					-1);

			// -1 marks an absent attribute; any other integer goes to FontUtil.get as the font
			// key.
			if (typeface != -1)
				view.setTypeface(FontUtil.get(view.getContext(),
						typeface));
		} finally {
			a.recycle();
		}
	}
}
