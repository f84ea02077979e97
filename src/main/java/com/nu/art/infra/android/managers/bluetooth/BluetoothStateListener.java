package com.nu.art.infra.android.managers.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Listener for bluetooth adapter, device and SCO state changes.
 */
public interface BluetoothStateListener {

	/**
	 * The device is null for the adapter state reported during init.
	 */
	void	onAdapterStateChanged(BT_AdapterState state, BluetoothDevice device);

	/**
	 * Skipped for an SCO state that matches the module's one-shot ignore value.
	 */
	void	onScoStateChanged(BT_SCO_State scoState);

	/**
	 * Receives the ACL state passed to the module; the device may be null.
	 */
	void	onBluetoothDeviceStateChanged(BluetoothDevice device, BT_ACL_State aclState);
}
