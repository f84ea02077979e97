package com.nu.art.infra.android.core.utils;

import android.os.SystemClock;

/**
 * Debounce guard: after an action is allowed, further ones are refused until the busy interval
 * has passed.
 */
public class BusyState {

	private static final long BusyInterval = 500;

	private long lastExecution = -BusyInterval;

	public synchronized boolean canExecute() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastExecution < BusyInterval)
			return false;

		lastExecution = now;
		return true;
	}
}
