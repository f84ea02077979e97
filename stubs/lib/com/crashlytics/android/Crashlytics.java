// Stand-in for Crashlytics (com.crashlytics.android), a crash reporting service; not the real library.
// It reports an uncaught crash to the log, then hands it on to the handler that was there before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	@Override
	protected void start(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			Log.e("Crashlytics", "Crash in thread " + thread.getName(), e);
			if (previous != null)
				previous.uncaughtException(thread, e);
		});
	}
}
