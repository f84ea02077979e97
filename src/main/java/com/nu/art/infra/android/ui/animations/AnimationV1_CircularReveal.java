/*
 * Plays a circular reveal centred on an anchor view: the incoming root grows out of a small
 * circle, and on exit the leaving root shrinks back to it. The constructor fixes the centre and
 * start radius once from the anchor's rectangle. Both transitions reuse these values, with
 * durations derived from the front layer's duration.
 */
package com.nu.art.infra.android.ui.animations;

import android.animation.Animator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.implementors.AnimatorListenerImpl;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseTransition;

public class AnimationV1_CircularReveal
		implements BaseTransition {

	int x;
	int y;
	int radius;

	public AnimationV1_CircularReveal(View anchorView) {
		Rect locationOnScreen = Tools.getViewRealRect(anchorView);

		// get the center for the clipping circle
		x = locationOnScreen.left + (locationOnScreen.width() / 2);
		y = locationOnScreen.top + (locationOnScreen.height() / 2);

		// The start radius is 60% of half the anchor's smaller side; for example, a 100x60 anchor
		// gives 30 and then 18.
		radius = Math.min(locationOnScreen.width(), locationOnScreen.height()) / 2;

		radius = (int) (radius * 0.6);
	}

	@Override
	public void animateIn(BaseActivity.ControllerLayer moveToBack, BaseActivity.ControllerLayer bringToFront, final Animation.AnimationListener animationListener) {
		// Runs only on Lollipop and above; below that nothing starts and animationListener is not
		// called. The reveal grows to radius 2000 over 1.1 times the layer duration, so 400 ms
		// gives 440 ms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Animator animator = ViewAnimationUtils.createCircularReveal(bringToFront.getController().getRootView(), x, y, radius, 2000).setDuration((long) (bringToFront.duration * 1.1F));
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(new AnimatorListenerImpl() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animation.removeAllListeners();
					animationListener.onAnimationEnd(null);
				}
			});
			animator.start();
		}
	}

	@Override
	public void animateOut(BaseActivity.ControllerLayer bringToFront, BaseActivity.ControllerLayer moveToBack, final Animation.AnimationListener animationListener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The reverse of animateIn: the circle shrinks from 2500 to the start radius over 0.9
			// of the layer duration, so 400 ms gives 360 ms; moveToBack is not animated.
			Animator animator = ViewAnimationUtils.createCircularReveal(bringToFront.getController().getRootView(), x, y, 2500, radius).setDuration((long) (bringToFront.duration * 0.9F));
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.addListener(new AnimatorListenerImpl() {
				@Override
				public void onAnimationEnd(Animator animation) {
					animation.removeAllListeners();
					animationListener.onAnimationEnd(null);
				}
			});
			animator.start();
		}
	}
}
