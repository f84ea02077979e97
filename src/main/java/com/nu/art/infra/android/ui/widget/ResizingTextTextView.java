/*
 * A typeface-aware text view that re-fits its text size on every text or size change through
 * ViewUtil.resizeText, between the size it was inflated with and a minimum read from XML.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mideno.android.infra.R;

public class ResizingTextTextView
		extends TypefaceTextView {
	private final int mOriginalTextSize;
	private final int mMinTextSize;

	public ResizingTextTextView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		// Read after super, so the typeface and text size from XML are already applied.
		mOriginalTextSize = (int) getTextSize();
		final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ResizingText);
		// Missing the min-size attribute, the minimum falls back to the original size.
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
