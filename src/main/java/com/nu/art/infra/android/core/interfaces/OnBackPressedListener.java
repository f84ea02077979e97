package com.nu.art.infra.android.core.interfaces;

/**
 * Listeners are asked in turn, and returning false passes the press onward.
 */
public interface OnBackPressedListener {

	/**
	 * Callback that will dispatch whenever the user taps the hard back button on Android devices.
	 *
	 * @return true if the listener has consumed the back pressed event, false if the event should be passed to next listener/ system.
	 */
	boolean onBackPressed();
}
