/*
 * Turns power connect and disconnect broadcasts into a manager event, telling each
 * OnPowerStateChangedListener whether the device is now charging.
 */
package com.nu.art.infra.android.receivers;

import android.content.Intent;

import com.nu.art.infra.android.core.infraApi.BaseReceiver;
import com.nu.art.infra.android.interfaces.Processor;

public class PowerConnectionReceiver
		extends BaseReceiver {

	public interface OnPowerStateChangedListener {

		void onChargingStateChanged(boolean isCharging);
	}


	@Override
	protected void onReceive(Intent intent) {
		// True only when the action is ACTION_POWER_CONNECTED, so any other action, such as a
		// disconnect, reports not charging. The intent must carry an action.
		final boolean isCharging = intent
				.getAction()
				.equals(Intent.ACTION_POWER_CONNECTED);

		dispatchManagerEvent(
				"Charging state changed: " + (isCharging ? "Charging" : "NOT Charging"),
				OnPowerStateChangedListener.class,

				new Processor<OnPowerStateChangedListener>() {
					@Override
					public void process(OnPowerStateChangedListener listener) {
						listener.onChargingStateChanged(isCharging);
					}
				}
		);
	}
}
