/*
 * Animates a child view, found by dialogLayoutId inside each layer's root view, for dialog-style
 * transitions. animateIn fades that child to full opacity with a bounce on the front layer and,
 * when present, on the back layer, both over the front layer's duration. animateOut scales the
 * child to twice its size with acceleration on each layer it is given. Only the front layer's
 * animation reports completion to the listener.
 */
package com.nu.art.infra.android.ui.animations;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;

import com.nu.art.infra.android.core.implementors.AnimatorListenerImpl;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseTransition;

public class AnimationV1_ZoomInOut
	implements BaseTransition {

	/**
	 * Id of the child that each layer's root view must contain; findViewById returns null
	 * otherwise, and the animate call then fails.
	 */
	private int dialogLayoutId;

	public AnimationV1_ZoomInOut(int dialogLayoutId) {
		this.dialogLayoutId = dialogLayoutId;
	}

	@Override
	public void animateIn(BaseActivity.ControllerLayer backController, BaseActivity.ControllerLayer frontController, final Animation.AnimationListener animationListener) {
		final ViewPropertyAnimator zoomIn = animateZoomIn(frontController.getController().getRootView());
		zoomIn.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The animator belongs to the view, so the listener is cleared to keep it from
				// firing on later animations of that view.
				zoomIn.setListener(null);
				animationListener.onAnimationEnd(null);
			}
		});

		if (backController != null)
			animateZoomIn(backController.getController().getRootView())
				.setDuration(frontController.duration).start();

		zoomIn.setDuration(frontController.duration).start();
	}

	@Override
	public void animateOut(BaseActivity.ControllerLayer frontController, BaseActivity.ControllerLayer backController, final Animation.AnimationListener animationListener) {
		final ViewPropertyAnimator zoomOut = aniamteZoomOut(frontController.getController().getRootView());
		zoomOut.setListener(new AnimatorListenerImpl() {
			@Override
			public void onAnimationEnd(Animator animation) {
				zoomOut.setListener(null);
				animationListener.onAnimationEnd(null);
			}
		});
		zoomOut.setDuration(frontController.duration).start();

		if (backController == null)
			return;

		// The back layer runs on its own duration, while animateIn used the front layer's duration
		// for both layers.
		aniamteZoomOut(backController.getController().getRootView())
			.setDuration(backController.duration).start();
	}

	private ViewPropertyAnimator animateZoomIn(View view) {
		return view.findViewById(dialogLayoutId).animate().setInterpolator(new BounceInterpolator()).alpha(1);
	}

	private ViewPropertyAnimator aniamteZoomOut(View view) {
		return view.findViewById(dialogLayoutId).animate().setInterpolator(new AccelerateInterpolator()).scaleY(2f).scaleX(2);
	}
}
