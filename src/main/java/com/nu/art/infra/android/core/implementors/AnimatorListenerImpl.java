package com.nu.art.infra.android.core.implementors;

import android.animation.Animator;

/**
 * Every callback is an empty default, so a subclass overrides only the animator events it needs.
 */
public abstract class AnimatorListenerImpl
	implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {}

	@Override
	public void onAnimationEnd(Animator animation) {}

	@Override
	public void onAnimationCancel(Animator animation) {}

	@Override
	public void onAnimationRepeat(Animator animation) {}
}
