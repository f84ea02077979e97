package com.nu.art.infra.android.interfaces;

/**
 * Time intervals in milliseconds.
 */
public interface CoreIntervals {

	int Second = 1000;
	int Minute = 60 * Second;
	int Hour = 60 * Minute;
	int Day = 24 * Hour;
}
