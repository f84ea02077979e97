/*
 * Maps AudioManager SCO audio state codes to constants by linearly scanning values().
 */
package com.nu.art.infra.android.managers.bluetooth;

import android.media.AudioManager;

public enum BT_SCO_State {
	Error(AudioManager.SCO_AUDIO_STATE_ERROR),
	Disconnected(AudioManager.SCO_AUDIO_STATE_DISCONNECTED),
	Connected(AudioManager.SCO_AUDIO_STATE_CONNECTED),
	Connecting(AudioManager.SCO_AUDIO_STATE_CONNECTING),
	;

	private final int state;

	BT_SCO_State(int state) {
		this.state = state;
	}

	public static BT_SCO_State getState(int state) {
		for (BT_SCO_State value : values()) {
			if (value.state == state)
				return value;
		}
		// Any code not listed falls back to Error rather than null.
		return Error;
	}
}
