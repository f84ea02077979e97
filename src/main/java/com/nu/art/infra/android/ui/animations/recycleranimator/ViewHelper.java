/*
 * Returns a view to its untransformed state: full opacity, unit scale, no translation or rotation,
 * a centered pivot, and its animator left with no interpolator and no start delay.
 */
package com.nu.art.infra.android.ui.animations.recycleranimator;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewHelper {
    public static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // Integer division: a view measured at 101 by 51 gets its pivot at x 50, y 25.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
