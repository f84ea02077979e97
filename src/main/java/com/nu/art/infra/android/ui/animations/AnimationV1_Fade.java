/*
 * Cross-fades two controller layers over the front layer's duration. On entry, the incoming root
 * is set to alpha 0 and faded to 1 while the layer behind, if any, fades to 0; on exit the roles
 * reverse. Completion is reported only from the listener on the front layer's animator, which
 * clears itself because ViewPropertyAnimator instances are reused per view.
 */
package com.nu.art.infra.android.ui.animations;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;

import com.nu.art.infra.android.core.implementors.AnimatorListenerImpl;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseTransition;

public class AnimationV1_Fade
		implements BaseTransition {

	@Override
	public void animateIn(final BaseActivity.ControllerLayer moveToBack, final BaseActivity.ControllerLayer bringToFront, final Animation.AnimationListener animationListener) {

		View rootView = bringToFront.getController().getRootView();
		// Starting from transparent gives the fade-in its full range even if the root was left at
		// alpha 1.
		rootView.setAlpha(0);

		final ViewPropertyAnimator fadeIn = animateFadeIn(rootView);
		fadeIn.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeIn.setListener(null);
				animationListener.onAnimationEnd(null);
			}
		});
		if (moveToBack != null)
			animateFadeOut(moveToBack.getController().getRootView()).setDuration(bringToFront.duration).start();
		fadeIn.setDuration(bringToFront.duration).start();
	}

	@Override
	public void animateOut(final BaseActivity.ControllerLayer bringToFront, BaseActivity.ControllerLayer moveToBack, final Animation.AnimationListener animationListener) {
		final ViewPropertyAnimator fadeOut = animateFadeOut(bringToFront.getController().getRootView());
		fadeOut.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fadeOut.setListener(null);
				animationListener.onAnimationEnd(null);
			}
		});
		fadeOut.setDuration(bringToFront.duration).start();

		// A missing back layer only skips its fade-in; the callback already depends on fadeOut.
		if (moveToBack == null)
			return;

		animateFadeIn(moveToBack.getController().getRootView()).setDuration(bringToFront.duration).start();
	}

	private ViewPropertyAnimator animateFadeOut(View view) {
		return view.animate().alpha(0F);
	}

	private ViewPropertyAnimator animateFadeIn(View view) {
		return view.animate().alpha(1F);
	}
}
