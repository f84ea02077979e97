package com.nu.art.infra.android.managers.bluetooth;

/**
 * Gives the user a callback notification when the Bluetooth SCO audio connects.
 */
public interface OnScoConnectedListener {

	/**
	 * Given to startSco; called once on the next Connected state, then dropped.
	 */
	void	onScoConnected();
}
