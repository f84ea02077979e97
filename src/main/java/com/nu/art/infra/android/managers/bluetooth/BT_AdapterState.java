package com.nu.art.infra.android.managers.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * Both the adapter power states (getState) and its connection states
 * (EXTRA_CONNECTION_STATE); null for any other value.
 */
public enum BT_AdapterState {
	Off(BluetoothAdapter.STATE_OFF),
	TurningOn(BluetoothAdapter.STATE_TURNING_ON),
	On(BluetoothAdapter.STATE_ON),
	TurningOff(BluetoothAdapter.STATE_TURNING_OFF),
	Disconnected(BluetoothAdapter.STATE_DISCONNECTED),
	Connecting(BluetoothAdapter.STATE_CONNECTING),
	Connected(BluetoothAdapter.STATE_CONNECTED),
	Disconnecting(BluetoothAdapter.STATE_DISCONNECTING),
	;

	private final int state;

	BT_AdapterState(int state) {
		this.state = state;
	}

	public static BT_AdapterState getState(int state) {
		for (BT_AdapterState value : values()) {
			if (value.state == state)
				return value;
		}
		return null;
	}
}
