/*
 * Slides two controller layers horizontally across the width of their parent. On entry, the
 * incoming root starts one parent width off to one side and moves to 0 while the back root moves
 * one width to the other side; exit mirrors this. leftToRight flips every direction. Both
 * animators in a transition share the front layer's duration, and completion is reported from the
 * animator of the layer that ends on screen.
 */
package com.nu.art.infra.android.ui.animations;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;

import com.nu.art.infra.android.core.implementors.AnimatorListenerImpl;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseTransition;

public class AnimationV1_Slide
		implements BaseTransition {

	/**
	 * False slides new layers in from the right and old ones out to the left; true reverses both.
	 */
	private final boolean leftToRight;

	public AnimationV1_Slide() {
		this(false);
	}

	public AnimationV1_Slide(boolean reverseDirection) {
		leftToRight = reverseDirection;
	}

	@Override
	public void animateIn(final BaseActivity.ControllerLayer moveToBack, final BaseActivity.ControllerLayer bringToFront, final Animation.AnimationListener animationListener) {

		// moveToBack is used without a null check here and in animateOut, so both transitions need
		// a layer behind.
		final ViewPropertyAnimator rootPrevAnim = animateOutToLeft(moveToBack.getController().getRootView());
		final ViewPropertyAnimator rootNewAnim = animateInFromRight(bringToFront.getController().getRootView());
		rootNewAnim.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				rootNewAnim.setListener(null);
				animationListener.onAnimationEnd(null);
				// After completion, one root's translation is reset to 0: the back root when
				// leftToRight is false, undoing its move one width to the left, or the incoming
				// root when it is true.
				View rootView = leftToRight ? bringToFront.getController().getRootView() : moveToBack.getController().getRootView();
				rootView.setTranslationX(0);
				rootView.invalidate();
			}
		});

		rootPrevAnim.setDuration(bringToFront.duration).start();
		rootNewAnim.setDuration(bringToFront.duration).start();
	}

	@Override
	public void animateOut(final BaseActivity.ControllerLayer bringToFront, BaseActivity.ControllerLayer moveToBack, final Animation.AnimationListener animationListener) {

		final ViewPropertyAnimator rootPrevAnim = animateOutToRight(bringToFront.getController().getRootView());
		final ViewPropertyAnimator rootNewAnim = animateInFromLeft(moveToBack.getController().getRootView());
		rootNewAnim.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				rootNewAnim.setListener(null);
				animationListener.onAnimationEnd(null);
			}
		});
		rootPrevAnim.setDuration(bringToFront.duration).start();
		rootNewAnim.setDuration(bringToFront.duration).start();
	}

	private ViewPropertyAnimator animateInFromRight(View view) {
		// The offset equals the parent's width: with a 1080 px parent and leftToRight false, the
		// view starts at +1080 and ends at 0; before layout the width is 0 and nothing moves.
		int slideSize = ((View) view.getParent()).getWidth();
		view.setTranslationX(leftToRight ? -slideSize : slideSize);
		return view.animate().translationX(0);
	}

	private ViewPropertyAnimator animateOutToLeft(View view) {
		int slideSize = ((View) view.getParent()).getWidth();
		return view.animate().translationX(leftToRight ? slideSize : -slideSize);
	}

	/**
	 * The mirror of animateInFromRight, used when a layer returns; with leftToRight false it
	 * starts at minus the parent width.
	 */
	private ViewPropertyAnimator animateInFromLeft(View view) {
		int slideSize = ((View) view.getParent()).getWidth();
		view.setTranslationX(leftToRight ? slideSize : -slideSize);
		return view.animate().translationX(0);
	}

	/**
	 * With leftToRight false, the leaving root ends one width to the right, and its translation is
	 * not reset afterwards.
	 */
	private ViewPropertyAnimator animateOutToRight(View view) {
		int slideSize = ((View) view.getParent()).getWidth();
		return view.animate().translationX(leftToRight ? -slideSize : slideSize);
	}
}
