package com.nu.art.infra.android.core.implementors;

import android.view.animation.Animation;

/**
 * Every callback is an empty default, so a subclass overrides only the animation events it needs.
 */
public abstract class AnimationListenerImpl
	implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
