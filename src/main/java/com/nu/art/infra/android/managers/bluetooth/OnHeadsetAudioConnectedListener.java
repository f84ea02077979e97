package com.nu.art.infra.android.managers.bluetooth;

/**
 * Gives the user a callback notification when the Bluetooth headset audio connects.
 */
public interface OnHeadsetAudioConnectedListener {

	/**
	 * Called once headset audio connects; a one-shot registration is then dropped.
	 */
	void	onBluetoothHeadsetAudioConnected();
}
