package com.nu.art.infra.android.core.ui.viewPager;

import android.view.View;

public class VerticalPageTransformer
	implements android.support.v4.view.ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			view.setAlpha(0);

		} else if (position <= 1) { // [-1,1]
			// Shifting X by -position * width cancels the horizontal slide. For example, at 0.5
			// with width 400 and height 800, X moves -200 px and Y moves 400 px.
			view.setAlpha(1);

			// Counteract the default slide transition
			view.setTranslationX(view.getWidth() * -position);

			//set Y position to swipe in from top
			float yPosition = position * view.getHeight();
			view.setTranslationY(yPosition);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}

	}
}
