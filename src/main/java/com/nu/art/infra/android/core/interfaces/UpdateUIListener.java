package com.nu.art.infra.android.core.interfaces;

/**
 * Both callbacks concern one UI refresh: onUpdateUI performs it and onUpdateFailure reports
 * failure.
 */
public interface UpdateUIListener {

	/**
	 * Callback to tell implementors where they can fire UI update functions, like notifyDataSetChanged and update views.<br/>
	 * Or anything that related to the view
	 */
	void onUpdateUI();

	/**
	 * Called whenever onUpdateUI fails to update the underline DataModel
	 */
	void onUpdateFailure();
}
