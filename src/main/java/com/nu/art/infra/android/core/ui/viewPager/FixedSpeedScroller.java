/*
 * Whichever startScroll form the caller uses, the scroll is forced to run for one duration held in
 * the instance.
 */
package com.nu.art.infra.android.core.ui.viewPager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that ignores any requested duration and always uses its fixed one, 500 ms unless
 * setFixedDuration changes it.
 */
public class FixedSpeedScroller
	extends Scroller {

	private static final int DEFAULT_SCROLL_DURATION = 500;

	private int duration = DEFAULT_SCROLL_DURATION;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration parameter shadows the field, so this.duration is needed to pass
		// the fixed value instead of the requested one.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	public void setFixedDuration(int duration) {
		// Affects only scrolls started after the call, and the value goes to Scroller unchecked.
		this.duration = duration;
	}
}
