package com.nu.art.infra.android.core.keyboard;

/**
 * Interface definition for a callback to be invoked when the keyboard becomes visible
 * or invisible.
 */
public interface OnKeyboardVisibilityListener {
	
	/**
	 * Receives true when the keyboard is shown and false when it is hidden.
	 */
	void onKeyboardVisibilityChanged(boolean isVisible);
}
