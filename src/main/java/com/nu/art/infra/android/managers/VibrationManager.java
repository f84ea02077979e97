/*
 * Wraps the system Vibrator that init fetches. Start and stop rely on init having run, because
 * vibrator is null before it.
 */
package com.nu.art.infra.android.managers;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.nu.art.infra.android.core.infraApi.BaseManager;

public class VibrationManager
	extends BaseManager {

	private Vibrator vibrator;

	@Override
	protected void init() {
		vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void startVibrating(int durationMs) {
		// From API 26 a one-shot effect at default amplitude is used; older versions use the
		// millisecond overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
		else
			vibrator.vibrate(durationMs);
	}

	public void stopVibrating() {
		vibrator.cancel();
	}
}
