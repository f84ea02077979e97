/*
 * Pager view that can ignore touch entirely, let a processor rewrite touch events before the pager
 * sees them, and force a selection or a page transform. At construction it registers a private
 * listener on the superclass. The overridden setter only stores the caller's listener, which that
 * private listener forwards to. Selections are deduplicated through previousIndex, and a
 * GenericPagerAdapter is told which page lost and gained focus. Logger calls go to an
 * AndroidLogger named after the runtime class.
 */
package com.nu.art.infra.android.core.ui.viewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.nu.art.infra.android.core.infraApi.GenericRecyclerAdapter;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.logger.Logger;
import com.nu.art.infra.android.interfaces.Processor;

import java.lang.reflect.Field;

public class CustomViewPager
	extends ViewPager
	implements Logger {

	/**
	 * When true both touch handlers return false, so the pager neither intercepts nor handles
	 * gestures.
	 */
	private boolean scrollingDisabled;

	private Processor<MotionEvent> motionManipulator;

	private float scale;

	private OnPageChangeListener listener;

	private AndroidLogger logger = new AndroidLogger(getClass().getSimpleName());

	/**
	 * Last position reported to the listener, or -1 for none. onDataSetChanged resets it, so
	 * selecting page 2, changing the data and selecting 2 again still fires.
	 */
	private int previousIndex = -1;

	/**
	 * When true, onInterceptTouchEvent claims every event that gets past the scrolling check.
	 */
	private boolean freeFormTouch = false;

	public CustomViewPager(Context context) {
		super(context);
		init();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setFreeFormTouch(boolean freeFormTouch) {
		this.freeFormTouch = freeFormTouch;
	}

	@Override
	protected void onDataSetChanged() {
		previousIndex = -1;
		super.onDataSetChanged();
	}

	private void init() {
		setOverScrollMode(OVER_SCROLL_NEVER);
		// Calls super's setter because this class's override only stores the delegate; going
		// through it would never register internalListener.
		super.setOnPageChangeListener(internalListener);
	}

	public void forcePagesTransform() {
		post(new Runnable() {
			@Override
			public void run() {
				// Posted, so the zero-offset scroll callback runs later on the view's message
				// queue rather than inside the caller.
				CustomViewPager.super.onPageScrolled(0, 0, 0);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void forcePagesSelection(int index, boolean dispatchEvent) {
		// When index is already current, the selection goes straight to the caller's listener,
		// skipping previousIndex and the adapter focus calls; otherwise the pager animates to
		// index.
		if (getCurrentItem() == index) {
			if (dispatchEvent && listener != null)
				listener.onPageSelected(index);
		} else
			setCurrentItem(index, true);
	}

	public void setAutoScrollSpeed(int duration) {
		try {
			// Uses reflection to replace the private mScroller field of the support ViewPager with
			// a FixedSpeedScroller of the given duration. Any failure is logged and leaves the
			// scroller unchanged.
			Field mScroller = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator());
			scroller.setFixedDuration(duration);
			mScroller.set(this, scroller);
		} catch (Exception e) {
			logError("Unable to set custom Scroller", e);
		}
	}

	public final void setMotionEventManipulator(Processor<MotionEvent> processor) {
		motionManipulator = processor;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		if (scrollingDisabled)
			return false;

		// Coordinates are captured before the processor may move the event, so the superclass
		// decides on the processed location.
		float y = motionEvent.getY();
		float x = motionEvent.getX();

		manipulateMotion(motionEvent);
		boolean intercepted = super.onInterceptTouchEvent(motionEvent);

		// Restore the event's original location after the manipulation.
		motionEvent.setLocation(x, y);
		// In free-form mode the superclass still sees the event, but its answer is ignored and the
		// event is intercepted.
		if (freeFormTouch) {
			return true;
		}

		return intercepted;
	}

	private void manipulateMotion(MotionEvent motionEvent) {
		if (motionManipulator == null) {
			return;
		}

		motionManipulator.process(motionEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (scrollingDisabled)
			return false;

		// Unlike interception, the processed location is left on the event here.
		manipulateMotion(motionEvent);
		return super.onTouchEvent(motionEvent);

	}

	public void pageScrollerInvalidation() {

	}

	@Override
	public final void logVerbose(String message) {
		// All Logger methods below forward unchanged to the AndroidLogger instance.
		logger.logVerbose(message);
	}

	@Override
	public final void logDebug(String message) {
		logger.logDebug(message);
	}

	@Override
	public final void logInfo(String message) {
		logger.logInfo(message);
	}

	@Override
	public final void logWarning(String message) {
		logger.logWarning(message);
	}

	@Override
	public final void logError(String message) {
		logger.logError(message);
	}

	@Override
	public final void logError(String message, Throwable t) {
		logger.logError(message, t);
	}

	@Override
	public final void logWarning(String message, Throwable t) {
		logger.logWarning(message, t);
	}

	@Override
	public final void logVerbose(String message, Object... additionalDataAtEnd) {
		logger.logVerbose(message, additionalDataAtEnd);
	}

	@Override
	public final void logDebug(String message, Object... additionalDataAtEnd) {
		logger.logDebug(message, additionalDataAtEnd);
	}

	@Override
	public final void logInfo(String message, Object... additionalDataAtEnd) {
		logger.logInfo(message, additionalDataAtEnd);
	}

	@Override
	public final void logWarning(String message, Object... additionalDataAtEnd) {
		logger.logWarning(message, additionalDataAtEnd);
	}

	@Override
	public final void logError(String message, Object... additionalDataAtEnd) {
		logger.logError(message, additionalDataAtEnd);
	}

	@Override
	public final void logError(Throwable ex) {
		logger.logError(ex);
	}

	private final OnPageChangeListener internalListener = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Scroll callbacks are dropped while no caller listener is set.
			if (listener == null)
				return;

			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			// With no caller listener, previousIndex is not updated and the adapter gets no focus
			// calls.
			if (listener == null)
				return;

			// A repeated selection of the same page is reported once; selecting page 3 twice in a
			// row fires only the first time.
			if (previousIndex == position)
				return;

			listener.onPageSelected(position);
			PagerAdapter adapter = getAdapter();
			if (adapter instanceof GenericRecyclerAdapter.GenericPagerAdapter) {
				GenericRecyclerAdapter.GenericPagerAdapter pagerAdapter = ((GenericRecyclerAdapter.GenericPagerAdapter) adapter);
				// After a reset, the first selection calls onFocusLost(-1), after the caller's
				// listener has already been notified.
				pagerAdapter.onFocusLost(previousIndex);
				pagerAdapter.onFocusGained(position);
			}
			previousIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (listener == null)
				return;

			listener.onPageScrollStateChanged(state);
		}
	};

	public void setScrollingDisabled(boolean scrollingDisabled) {
		this.scrollingDisabled = scrollingDisabled;
	}
}
