/*
 * Sizes a FrameLayout to a fixed width-to-height ratio read from XML attributes. It picks the
 * largest box of that ratio that fits the offered size and measures its children against that box
 * as exact sizes.
 */
package com.nu.art.infra.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mideno.android.infra.R;

public class FixedAspectRatioFrameLayout
	extends FrameLayout {

	private int aspectRatioWidth;

	private int aspectRatioHeight;

	public FixedAspectRatioFrameLayout(Context context) {
		super(context);
		init(context, null);
	}

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);
		aspectRatioWidth = ta.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 4);//Use default aspect ratio 4:3
		aspectRatioHeight = ta.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 3);
		ta.recycle();
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);//Snap to width
		int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

		// aspectRatioWidth must be nonzero for this integer division.
		int calculatedHeight = originalWidth * aspectRatioHeight / aspectRatioWidth;

		int finalWidth, finalHeight;
		// When the width-based height is too tall, the size is fitted by height instead: 1000 by
		// 600 offered at 4:3 gives a calculated 750, so the result is 800 by 600, while 600 by
		// 1000 offered keeps 600 by 450.
		if (calculatedHeight > originalHeight) {
			finalWidth = originalHeight * aspectRatioWidth / aspectRatioHeight;
			finalHeight = originalHeight;
		} else {
			finalWidth = originalWidth;
			finalHeight = calculatedHeight;
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
	}
}
