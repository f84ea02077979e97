package com.nu.art.infra.android.core.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.BaseActivity;

/**
 * Detects the soft keyboard by the part of the window it hides, on every global layout of the
 * activity's decor view. The layout listener is attached with the first keyboard listener, after
 * the activity has set its content.
 */
public class KeyboardChangeListener
	implements ViewTreeObserver.OnGlobalLayoutListener {

	private final BaseActivity activity;

	private View rootView;

	private OnKeyboardVisibilityListener[] listeners = new OnKeyboardVisibilityListener[0];

	private boolean keyboardVisible;

	public KeyboardChangeListener(BaseActivity activity) {
		this.activity = activity;
	}

	public void addKeyboardListener(OnKeyboardVisibilityListener listener) {
		if (rootView == null) {
			rootView = activity.getWindow().getDecorView();
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
		listeners = Tools.append(listeners, listener);
	}

	public void removeKeyboardListener(OnKeyboardVisibilityListener listener) {
		listeners = Tools.removeElement(listeners, listener);
	}

	@Override
	public void onGlobalLayout() {
		Rect visibleFrame = new Rect();
		rootView.getWindowVisibleDisplayFrame(visibleFrame);
		int height = rootView.getRootView().getHeight();
		// A keyboard covers more than 15% of the window; smaller gaps are system bars.
		boolean visible = height - visibleFrame.bottom > height * 0.15f;
		if (visible == keyboardVisible)
			return;

		keyboardVisible = visible;
		for (OnKeyboardVisibilityListener listener : listeners) {
			listener.onKeyboardVisibilityChanged(visible);
		}
	}
}
