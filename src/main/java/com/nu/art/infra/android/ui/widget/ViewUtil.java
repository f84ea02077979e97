package com.nu.art.infra.android.ui.widget;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressWarnings("WeakerAccess")
public class ViewUtil {
	private ViewUtil() {
	}

	/**
	 * Shrinks text in proportion so it fits the view width, never going below minSize. Width 100
	 * with text 250 px wide at 40 px gives 16 px. An unlaid-out view is left unchanged.
	 */
	public static void resizeText(TextView tv, int maxSize, int minSize) {
		// Get the TextView's Paint object
		Paint paint = tv.getPaint();

		// Get the desired width
		int width = tv.getWidth();
		if (width == 0)
			return;

		// Set the max desired text size
		float hi = maxSize;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hi);

		// Measure the text and get the ratio of its width to the desired width
		float tw = paint.measureText(tv.getText()
				.toString());
		// Empty text measures 0, so r becomes infinite and no shrinking happens.
		float r = width / tw;

		// Determine whether the desired text size is too large
		if (r <= 1.0f) {
			// Get the new text size
			float nt = hi * r;
			float pt = minSize;
			float ft = Math.max(pt, nt);

			// Set that as the text size
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ft);
		}
	}
}
