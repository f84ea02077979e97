/*
 * Empty implementations of every BluetoothStateListener callback; being abstract, it is subclassed
 * so only the needed callbacks are overridden.
 */
package com.nu.art.infra.android.managers.bluetooth;

import android.bluetooth.BluetoothDevice;

public abstract class BluetoothStateListenerImpl
	implements BluetoothStateListener {

	@Override
	public void onAdapterStateChanged(BT_AdapterState state, BluetoothDevice device) {

	}

	@Override
	public void onScoStateChanged(BT_SCO_State scoState) {

	}

	@Override
	public void onBluetoothDeviceStateChanged(BluetoothDevice device, BT_ACL_State aclState) {

	}
}
