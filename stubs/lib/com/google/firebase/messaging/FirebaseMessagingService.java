// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push service; not the real
// library. Nothing connects to a push server: whoever delivers a push calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {}

	public void onNewToken(String token) {}
}
