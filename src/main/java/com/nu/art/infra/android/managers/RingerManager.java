/*
 * Plays a ringtone for a limited time and follows the device ringer mode, vibrating through
 * VibrationManager in vibrate mode. The stopRingtone runnable serves both as the timeout posted to
 * the UI handler and as the manual stop.
 */
package com.nu.art.infra.android.managers;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.nu.art.infra.android.core.infraApi.BaseManager;

public class RingerManager
	extends BaseManager {

	private VibrationManager vibrationManager;

	private AudioManager mAudioManager;

	private Ringtone ringtone;

	private Runnable stopRingtone = new Runnable() {

		@Override
		public void run() {
			// Clears any pending timeout post, so an early stop keeps an old timeout from cutting
			// off a later ringtone.
			getUiHandler().removeCallbacks(this);
			if (ringtone != null && ringtone.isPlaying()) {
				ringtone.stop();
				return;
			}
		}
	};

	@Override
	protected void init() {
		vibrationManager = getManager(VibrationManager.class);
		mAudioManager = getSystemService(AudioService);
	}

	public synchronized void startRinging(int timeout) {
		startRinging(null, timeout);
	}

	/**
	 * Plays the given ringtone (the default one when uri is null) and vibrates in vibrate mode.
	 *
	 * @param timeout delay in milliseconds after which the ringtone is stopped
	 */
	public synchronized void startRinging(Uri uri,
																				int timeout) {
		if (ringtone != null && ringtone.isPlaying()) {
			// A new call replaces the ringtone that is playing, along with its timer.
			stopRingtone.run();
		}

		int ringerMode = mAudioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			logDebug("Silent mode - no ringing will be played");
			return;
		}

		if (uri == null) {
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}

		ringtone = RingtoneManager.getRingtone(getApplication(), uri);
		// Vibration starts in vibrate mode whether or not a ringtone is found.
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			vibrationManager.startVibrating(timeout);
			logDebug("Vibrate mode");
		}

		if (ringtone == null) {
			logWarning("Error getting ringtone, will NOT RING");
			return;
		}

		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		// A muted ring stream returns before the audio mode is changed or a stop is scheduled.
		if (streamVolume == 0) {
			return;
		}

		mAudioManager.setMode(AudioManager.MODE_RINGTONE);
		ringtone.play();
		// The timeout is used as the postDelayed delay, in milliseconds.
		getUiHandler().postDelayed(stopRingtone, timeout);
	}

	public void stopRinging() {
		vibrationManager.stopVibrating();
		stopRingtone.run();
	}
}
