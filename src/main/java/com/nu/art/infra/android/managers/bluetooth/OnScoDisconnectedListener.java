package com.nu.art.infra.android.managers.bluetooth;

/**
 * Gives the user a callback notification when the Bluetooth SCO audio disconnects.
 */
public interface OnScoDisconnectedListener {

	/**
	 * Given to stopSco; called once on the next Disconnected state, then dropped.
	 */
	void	onScoDisconnected();
}
