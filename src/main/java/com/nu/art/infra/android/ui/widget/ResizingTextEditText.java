/*
 * An EditText that re-fits its text size whenever its text or its own size changes, handing
 * ViewUtil.resizeText a range between the size set at inflation and a minimum read from the
 * ResizingText attributes.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mideno.android.infra.R;

public class ResizingTextEditText
		extends EditText {

	private final int mOriginalTextSize;
	private final int mMinTextSize;

	public ResizingTextEditText(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		// Captured once, before any resizing, so every later call starts from the inflated size.
		mOriginalTextSize = (int) getTextSize();
		final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ResizingText);
		// Without the min-size attribute the minimum equals the original size.
		mMinTextSize = (int) a.getDimension(R.styleable.ResizingText_resizing_text_min_size, mOriginalTextSize);
		a.recycle();
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		ViewUtil.resizeText(this, mOriginalTextSize, mMinTextSize);

	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ViewUtil.resizeText(this, mOriginalTextSize, mMinTextSize);
	}

}
