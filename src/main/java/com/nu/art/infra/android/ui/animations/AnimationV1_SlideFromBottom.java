/*
 * Slides controller layers' root views vertically inside their parent for screen transitions.
 * animateIn moves one layer up from just below the parent's bottom edge to its resting place,
 * reports the end, then returns the other layer to translation 0. animateOut moves one layer down
 * past the bottom and, when an impetus layer exists, returns another layer to translation 0.
 * leftToRight picks which of the two layers moves. Each listener clears itself at the end because
 * View.animate() hands back the same animator for a view on every call.
 */
package com.nu.art.infra.android.ui.animations;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.nu.art.infra.android.core.implementors.AnimatorListenerImpl;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseTransition;

public class AnimationV1_SlideFromBottom
	implements BaseTransition {

	/**
	 * When true, the two layers swap roles, so the layer moving to the back, when there is one, is
	 * the one that gets animated.
	 */
	private final boolean	leftToRight;

	/**
	 * Set only by the interpolator constructor; when present it drives the slide-in in place of
	 * the overshoot default.
	 */
	private Interpolator	mInterpolator;

	public AnimationV1_SlideFromBottom() {
		this(false);
	}

	public AnimationV1_SlideFromBottom(Interpolator interpolator) {
		this(false);
		mInterpolator = interpolator;
	}

	public AnimationV1_SlideFromBottom(boolean leftToRight) {
		this.leftToRight = leftToRight;
	}

	@Override
	public void animateIn(final BaseActivity.ControllerLayer moveToBack, final BaseActivity.ControllerLayer bringToFront, final Animation.AnimationListener animationListener) {
		// Without leftToRight, or with no layer moving back, the front layer is the one that
		// slides in.
		BaseActivity.ControllerLayer animatedLayer = leftToRight && moveToBack != null ? moveToBack : bringToFront;
		final ViewPropertyAnimator inAnimator = animateInFromBottom(animatedLayer.getController().getRootView());
		inAnimator.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared first so this listener does not fire again for later animations run
				// through the same view's animator.
				inAnimator.setListener(null);
				animationListener.onAnimationEnd(null);
				if (moveToBack == null)
					return;

				// The layer that did not slide is put back at translation 0 and redrawn there.
				BaseActivity.ControllerLayer otherLayer = leftToRight ? bringToFront : moveToBack;
				View viewToInvalidate = otherLayer.getController().getRootView();
				viewToInvalidate.setTranslationY(0);
				viewToInvalidate.invalidate();

			}
		});
		// A tension of 0.7 makes the view pass slightly above its place before settling.
		if (mInterpolator == null)
			inAnimator.setInterpolator(new OvershootInterpolator(0.7f));
		inAnimator.setDuration(bringToFront.duration).start();
	}

	@Override
	public void animateOut(final BaseActivity.ControllerLayer currentlyActive, final BaseActivity.ControllerLayer impetus, final Animation.AnimationListener animationListener) {
		BaseActivity.ControllerLayer animatedLayer = leftToRight && impetus != null ? impetus : currentlyActive;

		final ViewPropertyAnimator outAnimator = animateOutToBottom(animatedLayer.getController().getRootView());
		// With no impetus the end is reported when the outgoing view finishes; otherwise it is
		// reported when the other layer is back at 0. Neither animator is given start(), so each
		// begins on its own at the next frame, as ViewPropertyAnimator does.
		if (impetus == null) {
			outAnimator.setListener(new AnimatorListenerImpl() {
				@Override
				public void onAnimationEnd(Animator animation) {
					outAnimator.setListener(null);
					animationListener.onAnimationEnd(null);
				}
			});
		} else {

			animatedLayer = leftToRight ? currentlyActive : impetus;
			final ViewPropertyAnimator inAnimator = animateInFromTop(animatedLayer.getController().getRootView());
			inAnimator.setListener(new AnimatorListenerImpl() {
				@Override
				public void onAnimationEnd(Animator animation) {
					inAnimator.setListener(null);
					animationListener.onAnimationEnd(null);
				}
			});

		}
	}

	private ViewPropertyAnimator animateInFromBottom(View view) {
		// Using the parent's height as the start offset puts the view just below the parent: in a
		// parent 1920 px tall it travels from 1920 to 0.
		float initY = ((View) view.getParent()).getHeight();
		view.setTranslationY(initY);
		ViewPropertyAnimator animate = view.animate();
		if (mInterpolator != null)
			animate.setInterpolator(mInterpolator);

		return animate.translationY(0);

	}

	private ViewPropertyAnimator animateOutToTop(View view) {
		float destY = -((View) view.getParent()).getHeight();
		return view.animate().translationY(destY);
	}

	private ViewPropertyAnimator animateInFromTop(View view) {
		return view.animate().translationY(0);
	}

	private ViewPropertyAnimator animateOutToBottom(View view) {
		float destY = ((View) view.getParent()).getHeight();
		return view.animate().translationY(destY);
	}
}
