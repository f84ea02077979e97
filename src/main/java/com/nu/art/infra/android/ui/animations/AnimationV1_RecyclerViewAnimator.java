/*
 * Enters a layer by dropping the attached rows of a RecyclerView into place while fading the root
 * in. It exits by sliding those rows up out of view while fading the root out. Both methods look
 * up the RecyclerView by recyclerResID in the front layer's root and store it in mRecyclerView,
 * overwriting it on each call. Completion is reported from the root's alpha animation, not from
 * the rows.
 */
package com.nu.art.infra.android.ui.animations;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseTransition;

public class AnimationV1_RecyclerViewAnimator
		implements BaseTransition {
	private Interpolator mInterpolator;
	private RecyclerView  mRecyclerView;

	private final int recyclerResID;

	public AnimationV1_RecyclerViewAnimator(int recyclerResID) {
		this.recyclerResID = recyclerResID;
	}

	@Override
	public void animateIn(BaseActivity.ControllerLayer moveToBack, BaseActivity.ControllerLayer bringToFront, final Animation.AnimationListener animationListener) {
		mRecyclerView = (RecyclerView) bringToFront.getController().getRootView().findViewById(recyclerResID);
		int itemCount = mRecyclerView.getChildCount() + 1;

		// The fade length grows with the row count: 5 children give 6 * 80 = 480 ms here and 520
		// ms for the root fade.
		int duration = itemCount * 80;

		// Every row is moved 2000 px up first, so none is seen in place before its animation
		// starts.
		for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
			mRecyclerView.getChildAt(i).setTranslationY(-2000F);
		}

		for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
			ViewPropertyAnimator animator = mRecyclerView.getChildAt(i).animate();

			animator.setInterpolator(new DecelerateInterpolator());

			// duration is at least 80, so the integer 1 / duration is always 0 and row i waits i
			// ms.
			animator.setStartDelay(1 / duration + (i));

			animator.translationY(0);

			animator.start();
		}

		View rootView = bringToFront.getController().getRootView();
		rootView.setAlpha(0);

		rootView.animate()
				.setDuration(duration + 40).setInterpolator(new AccelerateInterpolator())
				.alpha(1).withEndAction(new Runnable() {
			@Override
			public void run() {
				animationListener.onAnimationEnd(null);
			}
		}).start();
	}

	@Override
	public void animateOut(BaseActivity.ControllerLayer bringToFront, BaseActivity.ControllerLayer moveToBack, final Animation.AnimationListener animationListener) {
		View rootView = bringToFront.getController().getRootView();

		mRecyclerView = (RecyclerView) rootView.findViewById(recyclerResID);
		// Rows are started from last to first, but row i waits i * 50 ms, so the top row still
		// leaves first.
		for (int i = mRecyclerView.getChildCount() - 1; i >= 0; i--) {
			mRecyclerView.getChildAt(i).animate().setInterpolator(new DecelerateInterpolator()).setStartDelay(i * 50).translationY(-2000F).start();
		}

		// The root restarts from full opacity so the fade-out always covers the whole range.
		rootView.setAlpha(1);

		// The fade length is 50 ms per row plus 50; for example, 5 rows give 300 ms.
		rootView.animate()
				.setDuration(mRecyclerView.getChildCount() * 50 + 50).setInterpolator(new AccelerateInterpolator())
				.alpha(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				animationListener.onAnimationEnd(null);
			}
		}).start();
	}
}
