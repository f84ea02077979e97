// Stand-in for the Facebook SDK's app events (com.facebook.appevents), an analytics service; not the real
// library, which needs an app id and the network. Events are written to the log instead of being sent.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	private AppEventsLogger() {}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		Log.i("AppEventsLogger", "Event: " + eventName);
	}
}
