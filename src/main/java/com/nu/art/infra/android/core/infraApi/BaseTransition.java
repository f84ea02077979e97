/*
 * Contract for animating the switch between two BaseActivity controller layers, entering or
 * leaving, with progress reported through the supplied Animation.AnimationListener.
 */
package com.nu.art.infra.android.core.infraApi;

import android.view.animation.Animation;

public interface BaseTransition {

	void animateIn(BaseActivity.ControllerLayer previousLayer, BaseActivity.ControllerLayer nextLayer, Animation.AnimationListener animationListener);

	void animateOut(BaseActivity.ControllerLayer previousLayer, BaseActivity.ControllerLayer nextLayer, Animation.AnimationListener animationListener);
}
