/*
 * Blends two ARGB colors like ArgbEvaluator and also writes each blended color as the view's
 * background, so the view is repainted on every animation frame.
 */
package com.nu.art.infra.android.ui.animations;

import android.animation.ArgbEvaluator;
import android.view.View;

public class BackgroundAnimationEvaluator
	extends ArgbEvaluator {

	View view;

	public BackgroundAnimationEvaluator(View view) {
		this.view = view;
	}

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		Object evaluate = super.evaluate(fraction, startValue, endValue);
		int intValue = (int) evaluate;
		view.setBackgroundColor(intValue);
		return evaluate;
	}
}
