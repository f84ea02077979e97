// Stand-in for Firebase (com.google.firebase), Google's app services; not the real library. It only
// records that the default app was set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

	private static FirebaseApp defaultApp;

	private FirebaseApp() {}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (defaultApp == null)
			defaultApp = new FirebaseApp();
		return defaultApp;
	}
}
