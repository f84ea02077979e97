package com.nu.art.infra.android.managers.bluetooth;

/**
 * Gives the user a callback notification when the Bluetooth headset audio disconnects.
 */
public interface OnHeadsetAudioDisconnectedListener {

	/**
	 * Called once headset audio disconnects; a one-shot registration is then dropped.
	 */
	void	onBluetoothHeadsetAudioDisconnected();
}
