// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): one received push and its data
// pairs; not the real library.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}
}
