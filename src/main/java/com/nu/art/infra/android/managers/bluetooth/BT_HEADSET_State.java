/*
 * Maps BluetoothHeadset audio state codes to constants by scanning values().
 */
package com.nu.art.infra.android.managers.bluetooth;

import android.bluetooth.BluetoothHeadset;

public enum BT_HEADSET_State {
	Disconnected(BluetoothHeadset.STATE_AUDIO_DISCONNECTED),
	Connecting(BluetoothHeadset.STATE_AUDIO_CONNECTING),
	Connected(BluetoothHeadset.STATE_AUDIO_CONNECTED),
	;

	private final int state;

	BT_HEADSET_State(int state) {
		this.state = state;
	}

	public static BT_HEADSET_State getState(int state) {
		for (BT_HEADSET_State value : values()) {
			if (value.state == state)
				return value;
		}
		// Any unrecognized code is reported as Disconnected rather than null.
		return Disconnected;
	}
}
