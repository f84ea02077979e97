// Stand-in for Firebase Instance ID (com.google.firebase.iid), which issues the push token of this app
// install; not the real library. The token is made on this device, once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private String token;

	private FirebaseInstanceId() {}

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public synchronized String getToken() {
		if (token == null)
			token = UUID.randomUUID().toString();
		return token;
	}
}
