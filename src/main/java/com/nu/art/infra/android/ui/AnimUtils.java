/*
 * Static helpers that fade, scale and resize views with ViewPropertyAnimator or ValueAnimator.
 * Each fade or scale first sets the start value and cancels any running animation on the view,
 * then sets the target, listener and optional duration, and starts. Fade-out and scale-out set the
 * view to GONE when they end. Fade-in and scale-in make it VISIBLE when they start. Optional
 * AnimationCallback hooks report end and cancel to the caller.
 */
package com.nu.art.infra.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AnimUtils {
	// Alpha values
	private static final float ALPHA_OUT = 0f;
	private static final float ALPHA_IN = 1f;

	// Scale values
	private static final int SCALE_OUT = 0;
	private static final int SCALE_IN = 1;

	// Duration
	public static final int DEFAULT_DURATION = -1; // -1 means use system default
	// Default start delay passed by the overloads that take no delay.
	public static final int NO_DELAY = 0;

	// Cubic-bezier curves. PathInterpolator needs API 21, so the lint check is suppressed here.
	@SuppressLint("NewApi")
	public static final Interpolator EASE_IN = new PathInterpolator(0.0f, 0.0f, 0.2f, 1f);
	@SuppressLint("NewApi")
	public static final Interpolator EASE_OUT = new PathInterpolator(0.4f, 0f, 1f, 1f);
	@SuppressLint("NewApi")
	public static final Interpolator EASE_OUT_EASE_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

	// Both methods are empty, so callers override only the events they care about.
	public static class AnimationCallback {

		public void onAnimationEnd() {}

		public void onAnimationCancel() {}
	}

	// Both fades start together with the same duration. The outgoing view ends GONE.
	public static void crossFadeViews(View viewIn, View viewOut, int duration) {
		fadeIn(viewIn, duration);
		fadeOut(viewOut, duration);
	}


	/**
	 * Fade out an item.
	 *
	 * @param view     View to fade out
	 * @param duration Duration in milliseconds
	 */
	public static void fadeOut(View view, int duration) {
		fadeOut(view, duration, null);
	}

	/**
	 * Fade out an item with callback support.
	 *
	 * @param view              View to fade out
	 * @param duration          Duration in milliseconds
	 * @param animationCallback Callback for anim events.
	 */
	public static void fadeOut(final View view, int duration, final AnimationCallback animationCallback) {
		// Alpha is forced to fully opaque before the animation, so the fade always starts from 1
		// whatever the view's current alpha.
		view.setAlpha(ALPHA_IN);

		ViewPropertyAnimator animate = view.animate();
		// Stops any animation already running on the view's animator before this one's properties
		// and listener are applied.
		animate.cancel();
		animate.alpha(ALPHA_OUT)
			   .withLayer()
			   .setListener(new AnimatorListenerAdapter() {
				   @Override
				   public void onAnimationEnd(Animator animation) {
					   view.setVisibility(View.GONE);
					   if (animationCallback != null) {
						   animationCallback.onAnimationEnd();
					   }
				   }

				   @Override
				   public void onAnimationCancel(Animator animation) {
					   // On cancel, the view is left hidden and transparent, the same as a normal
					   // end, so it is never left half faded.
					   view.setVisibility(View.GONE);
					   view.setAlpha(ALPHA_OUT);
					   if (animationCallback != null) {
						   animationCallback.onAnimationCancel();
					   }
				   }
			   });

		// With DEFAULT_DURATION the animator's duration is left as it is.
		if (duration != DEFAULT_DURATION) {
			animate.setDuration(duration);
		}

		animate.start();
	}

	/**
	 * Fade in an item.
	 *
	 * @param view     View to fade in
	 * @param duration Duration in milliseconds
	 */
	public static void fadeIn(View view, int duration) {
		fadeIn(view, duration, NO_DELAY, null);
	}

	/**
	 * Fade in an item with callback support.
	 *
	 * @param view              View to fade in
	 * @param duration          Duration in milliseconds
	 * @param animationCallback Callback for anim events.
	 */
	public static void fadeIn(final View view, int duration, int startDelay, final AnimationCallback animationCallback) {
		// The view starts fully transparent. It becomes VISIBLE only in onAnimationStart, which is
		// after the start delay.
		view.setAlpha(ALPHA_OUT);
		ViewPropertyAnimator animate = view.animate();
		animate.cancel();
		animate.setStartDelay(startDelay);
		animate.alpha(ALPHA_IN)
			   .withLayer()
			   .setListener(new AnimatorListenerAdapter() {
				   @Override
				   public void onAnimationStart(Animator animation) {
					   view.setVisibility(View.VISIBLE);
				   }

				   @Override
				   public void onAnimationCancel(Animator animation) {
					   // On cancel the view jumps to fully opaque, so it never stays partly
					   // visible.
					   view.setAlpha(ALPHA_IN);
					   if (animationCallback != null) {
						   animationCallback.onAnimationCancel();
					   }
				   }

				   @Override
				   public void onAnimationEnd(Animator animation) {
					   if (animationCallback != null) {
						   animationCallback.onAnimationEnd();
					   }
				   }
			   });

		if (duration != DEFAULT_DURATION) {
			animate.setDuration(duration);
		}

		animate.start();
	}

	public static void scaleIn(final View view, int duration, int delay) {
		scaleInternal(view, SCALE_OUT, SCALE_IN, duration, delay, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// On cancel the view snaps to full size. For scale-out it snaps to zero size and
				// is hidden.
				view.setScaleX(SCALE_IN);
				view.setScaleY(SCALE_IN);
			}
		}, EASE_IN);
	}

	public static void scaleOut(final View view, int duration) {
		scaleInternal(view, SCALE_IN, SCALE_OUT, duration, NO_DELAY, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				view.setVisibility(View.GONE);
				view.setScaleX(SCALE_OUT);
				view.setScaleY(SCALE_OUT);
			}
		}, EASE_OUT);
	}


	// Sets the start scale on both axes, then animates both to endScale with the given
	// interpolator and listener. The delay is always applied; a duration of DEFAULT_DURATION
	// leaves the duration unchanged.
	private static void scaleInternal(View view, int startScale, int endScale, int duration, int delay, AnimatorListenerAdapter listener, Interpolator interpolator) {
		view.setScaleX(startScale);
		view.setScaleY(startScale);

		ViewPropertyAnimator animate = view.animate();
		animate.cancel();
		animate.setInterpolator(interpolator);
		animate.scaleX(endScale)
			   .scaleY(endScale)
			   .setListener(listener)
			   .withLayer();

		if (duration != DEFAULT_DURATION) {
			animate.setDuration(duration);
		}

		animate.setStartDelay(delay);
		animate.start();
	}

	// Animates the layout width and height from the current measured size to the target, using
	// ValueAnimator's default duration and interpolator. The view must have layout params.
	public static void changeDimensions(final View view, final int width, final int height) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		final int startWidth = view.getWidth();
		final int startHeight = view.getHeight();
		final int deltaWidth = width - startWidth;
		final int deltaHeight = height - startHeight;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Linear blend between start and target. For example, a width of 100 going to 300
				// gives 0.5 * 200 + 100 = 200 at the halfway fraction.
				view.getLayoutParams().width = (int) (value * deltaWidth + startWidth);
				view.getLayoutParams().height = (int) (value * deltaHeight + startHeight);
				view.requestLayout();
			}
		});
		animator.start();
	}
}
