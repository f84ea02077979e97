/*
 * Records named Firebase Analytics events with no parameters; init must run first, because it
 * obtains the FirebaseAnalytics instance that logEvent uses.
 */
package ai.over.messages.managers.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nu.art.infra.android.core.infraApi.BaseManager;

public class FirebaseAnalyticsManager
	extends BaseManager {

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void init() {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplication().getApplicationContext());
	}

	public void logEvent(String event) {
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent(event, bundle);
	}
}
