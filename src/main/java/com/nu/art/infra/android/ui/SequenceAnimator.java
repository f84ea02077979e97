/*
 * A View that shows a frame-by-frame animation as its background. createAnimation builds an
 * AnimationDrawable from drawable resource ids, optionally followed by the same frames in reverse
 * order, giving every frame an equal share of the total duration, and then posts a task that sets
 * it as the background. start and stop only post the drawable's start and stop, so both only log
 * until createAnimation has run.
 */
package com.nu.art.infra.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SequenceAnimator
		extends View {

	private AnimationDrawable animation;

	public SequenceAnimator(Context context) {
		super(context);
		init();
	}

	public SequenceAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SequenceAnimator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {}

	/**
	 * View.post runs these on the UI thread, so start and stop can be called from any thread.
	 */
	Runnable stopAnimation = new Runnable() {
		@Override
		public void run() {
			animation.stop();
		}
	};

	Runnable startAnimation = new Runnable() {
		@Override
		public void run() {
			animation.start();
		}
	};

	public final void start() {
		if (animation == null) {
			Log.d(getClass().getSimpleName(), "start: Animation not initialized");
			return;
		}
		post(startAnimation);
	}

	public final void stop() {
		if (animation == null) {
			Log.d(getClass().getSimpleName(), "start: Animation not initialized");
			return;
		}
		post(stopAnimation);
	}

	public void createAnimation(final int[] frames, boolean reverse, int durationOfAllFrames) {
		createAnimation(frames, reverse, durationOfAllFrames, false);
	}

	public void createAnimation(final int[] frames, boolean reverse, int durationOfAllFrames, boolean continues) {
		animation = new AnimationDrawable();
		Resources resources = getContext().getResources();

		// Integer division, e.g. 6 frames with reverse over 1200 ms gives 1200 / 12 = 100 ms per
		// frame; an empty frames array divides by zero.
		int durationPerFrame = durationOfAllFrames / (frames.length * (reverse ? 2 : 1));

		// In the layout editor the drawable stays empty and is never set as background, but the
		// field is already non-null.
		if (isInEditMode())
			return;

		for (int i = 0; i < frames.length; i++)
			animation.addFrame(resources.getDrawable(frames[i]), durationPerFrame);

		if (reverse) {
			for (int i = 0; i < frames.length; i++)
				animation.addFrame(resources.getDrawable(frames[frames.length - 1 - i]), durationPerFrame);
		}
		// continues true loops the sequence; false stops after the last frame.
		animation.setOneShot(!continues);
		// Setting the background is posted to the main looper, so it happens after this method
		// returns and runs on the UI thread whatever thread called it.
		new Handler(getContext().getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// setBackground exists only from API 16; older versions need
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					setBackgroundDrawable(animation);
				else
					setBackground(animation);
			}
		});

	}

	/**
	 * Null until createAnimation is first called.
	 */
	public AnimationDrawable getSequenceAnimator() {
		return animation;
	}
}
