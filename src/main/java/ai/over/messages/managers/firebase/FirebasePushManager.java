/*
 * Turns incoming Firebase push payloads into live-call state, PubNub subscriptions, listener
 * events and system notifications, and stores the device's Firebase token and reports to the
 * server. handleMessage reads a nested JSON "message", then ends a call (type above 1) or starts
 * one (type 1). Both paths share the channel, currentChannel and liveCall fields and dispatch to
 * listeners through postActivityAction. postNotification shows the call notification with id 1 and
 * registers a receiver that unsubscribes from PubNub when that notification is dismissed. init
 * must run before the token accessors, since they read fcmTokenPreference.
 */
package ai.over.messages.managers.firebase;

import ai.over.messages.Activity_Main;
import ai.over.messages.R;
import ai.over.messages.managers.EnvironmentsAppManager;
import ai.over.messages.managers.OAuthManager;
import ai.over.messages.managers.RetrofitManager;
import ai.over.messages.managers.UserDataManager;
import ai.over.messages.managers.UserSettingsManager;
import ai.over.messages.managers.pubnub.PubnubManager;
import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.UpdateCloudTokenBody;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.nu.art.infra.android.core.infraApi.ActivityStackAction;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.infraApi.InfraApi;
import com.nu.art.infra.android.interfaces.Processor;
import com.nu.art.infra.android.managers.InternetConnectivityManager;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;

import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePushManager
	extends BaseManager
	implements InternetConnectivityManager.InternetConnectivityListener {
	PreferencesManager.StringPreference fcmTokenPreference = null;
	private static final short NOTIFICATION_TYPE_MISSED_CALL = 201;

	@Override
	protected void init() {
		// Persisted under the key "fcm_token" with a null default, so getFcmToken returns null
		// until onTokenRefreshed has stored a value.
		fcmTokenPreference = getManager(PreferencesManager.class).new StringPreference("fcm_token", null);
		logInfo("Token: " + fcmTokenPreference.get());
	}

	private String channel = null;
	private String currentChannel = null;
	private String liveCall = null;

	private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";

	/**
	 * Fired by the delete intent of the call notification built in postNotification: dismissing it
	 * unsubscribes from PubNub, then the receiver unregisters itself, so each registration handles
	 * a single dismissal.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			PubnubManager pubnubManager = getManager(PubnubManager.class);
			pubnubManager.unSubscribe();

			getApplication().unregisterReceiver(this);
		}
	};

	public void handleMessage( @Nullable final RemoteMessage remoteMessage) {
		if (remoteMessage == null) {
			logInfo("received_empty_push_notification!");
			return;
		}
		// The data map is serialized to JSON and parsed again; its "message" entry is itself a
		// JSON string, which is why it is parsed a second time below.
		String s = InfraApi.getInstance().getGson().toJson(remoteMessage.getData());

		String title = "", desc = "", welcomeMessage = "", callerId = "", sessionId = "";
		int type = 0;

		try {
			JSONObject jsonObject = new JSONObject(s);

			String message = jsonObject.get("message").toString();

			jsonObject = new JSONObject(message);

			// Missing keys fall back to the defaults given here; channel is kept in a field
			// because the posted end-call action compares against it later.
			channel = jsonObject.optString("channelName", "channel");
			desc = jsonObject.optString("desc", "Type here to the call");
			title = jsonObject.optString("title", "Live call in process");
			welcomeMessage = jsonObject.optString("welcomeMessage", " ");
			sessionId = jsonObject.optString("sessionId", " ");
			callerId = jsonObject.optString("callerId", " ");
			type = jsonObject.optInt("type", 0);

		} catch (JSONException e) {
			logInfo("notification-json-error-" + e.getLocalizedMessage()
			);
			e.printStackTrace();
		}
		// If parsing failed, type is still 0, so neither branch below runs and a malformed push is
		// only logged.
		logInfo("notification-ok-" + type);
		logInfo("Got FireBase push--> " + remoteMessage.getData().toString()
		);
		logInfo("Got FireBase push--> " + type
		);
		logInfo("push_number_" + type);

		// Any type above 1 ends the live call: notification 1, the one postNotification shows, is
		// cancelled and PubNub is unsubscribed at once.
		if (type > 1) {
			liveCall = null;
			final NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
			// Snapshot of the channel at the time of this push; if a later push changes channel
			// before the posted action runs, the comparison fails and listeners are not told the
			// call ended.
			currentChannel = channel;
			getManager(PubnubManager.class).unSubscribe();

			logInfo("notification-end-start");
			postActivityAction(new ActivityStackAction() {
				@Override
				public void execute( final BaseActivity baseActivity) {
					logInfo("notification-end-end");
					if (currentChannel != null && currentChannel.equals(channel)) {
						currentChannel = null;
						channel = null;
						logInfo("notification-end-end-death");
						// Both fields are cleared before dispatch, and listeners always receive 2
						// here whatever type above 1 arrived, e.g. a type 3 push still reports 2.
						baseActivity.dispatchEvent("end live call", PushNotificationListener.class, new Processor<PushNotificationListener>() {
							@Override
							public void process( PushNotificationListener listener) {
								listener.OnMessageType(2);
							}
						});

					} else {
						logInfo("notification-end-end-life");
					}
				}
			});
		}

		if (type == 1) {

			// The first call records its callerId; a repeat push from the same caller is re-tagged
			// as type 4, while a different caller replaces the stored one after unsubscribing from
			// PubNub.
			if (liveCall == null)
				liveCall = callerId;
			else {
				if (liveCall.equals(callerId)) {
					type = 4;

				} else {
					getManager(PubnubManager.class).unSubscribe();

					liveCall = callerId;
				}
			}
			// Copied into a final local so the anonymous action can read the possibly re-tagged
			// value, 1 or 4.
			final int finaltype = type;
			postActivityAction(new ActivityStackAction() {
				@Override
				public void execute( final BaseActivity baseActivity) {

					baseActivity.dispatchEvent("start live call", PushNotificationListener.class, new Processor<PushNotificationListener>() {
						@Override
						public void process( PushNotificationListener listener) {
							listener.OnMessageType(finaltype);
						}
					});
				}
			});
			// Subscribes to the push's channel whether the caller was new or repeated, then shows
			// the call notification carrying the same type.
			getManager(PubnubManager.class).subscribe(channel);

			postNotification(title, desc, channel, type,welcomeMessage, sessionId, callerId);
		}
	}

	/**
	 * Uses "my_channel_03", request code 3 and notification id 3, so it replaces only its own
	 * earlier instance and never the call notification with id 1. On Android O and later it also
	 * creates the channel with high importance, swaps the small icon and applies the color.
	 */
	private void postGotMsgNotification( String title, String body, int color) {
		String channelId = "my_channel_03";
		Intent notificationIntent = new Intent(getApplication(), Activity_Main.class);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), 3, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder =
					new NotificationCompat.Builder(getApplication(), channelId);
				builder.setContentTitle(title);
				builder.setContentText(body);
				builder.setSmallIcon(R.drawable.ic_icon);
				builder.setContentIntent(contentIntent);
				builder.setAutoCancel(true);
				builder.setPriority(NotificationCompat.PRIORITY_MAX);
				builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
				builder.setChannelId(channelId);

				NotificationManager notificationManager =
					(NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel notificationChannel = new NotificationChannel(channelId, "title", importance);
					builder.setSmallIcon(R.drawable.ic_logo);
					// Set the notification background color
					builder.setColor(color);
					builder.setAutoCancel(true);
					notificationManager.createNotificationChannel(notificationChannel);
				}
		notificationManager.notify(3, builder.build());

	}


	private void postGotMsgNotification( String title, String body) {
		// Blue is the color this overload passes on.
		postGotMsgNotification(title, body, Color.BLUE);
	}
	/**
	 * Extras carry the call details to Activity_Main; FLAG_UPDATE_CURRENT makes a repeat post with
	 * request code 1 overwrite the extras of the existing pending intent.
	 */
	public void postNotification(String title, String body, String channel, int messageType, String welcomeMessage, String sessionId, String callerId ) {

		String channelId = "my_channel_01";
		Intent notificationIntent = new Intent(getApplication(), Activity_Main.class);


		Intent intent = new Intent(NOTIFICATION_DELETED_ACTION);
		notificationIntent.putExtra("channel", channel);
		notificationIntent.putExtra("type", messageType);
		notificationIntent.putExtra("welcomeMessage", welcomeMessage);
		notificationIntent.putExtra("callerId", callerId);
		notificationIntent.putExtra("sessionId", sessionId);


		PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Dismissing the notification broadcasts NOTIFICATION_DELETED_ACTION, which the receiver
		// registered on the next line handles; registration happens on every post.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplication(), 0, intent, 0);
		getApplication().registerReceiver(receiver, new IntentFilter(NOTIFICATION_DELETED_ACTION));

		NotificationCompat.Builder builder =
			new NotificationCompat.Builder(getApplication(), channelId);
		builder.setContentTitle(title);
		builder.setContentText(body);
		builder.setSmallIcon(R.drawable.ic_icon);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		builder.setChannelId(channelId);
		builder.setDeleteIntent(pendingIntent);

		NotificationManager notificationManager =
			(NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel notificationChannel = new NotificationChannel(channelId, "title", importance);
			builder.setSmallIcon(R.drawable.ic_logo);
			// Set the notification background color
			builder.setColor(Color.BLUE);
			builder.setAutoCancel(true);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		// Id 1 is the id handleMessage cancels when a call ends, and posting it again replaces the
		// shown call notification.
		notificationManager.notify(1, builder.build());
	}

	/**
	 * The token is stored even when null; the server is contacted only once a user company is
	 * known.
	 */
	public void onTokenRefreshed() {
		String token = FirebaseInstanceId.getInstance().getToken();
		if(token ==null){
			logWarning("onTokenRefresh - Token null! " );
		}else {
			logInfo("onTokenRefresh: " + FirebaseInstanceId.getInstance().getToken());
		}
		setToken(token);
		if (getManager(UserDataManager.class).getUserCompany() != null)
			updateToken();

	}

	/**
	 * Points OverAiApi at the telephony environment URL for this one request and restores the
	 * regular environment URL in both the success and the error callback. Returns without any
	 * request when no OAuth token exists.
	 */
	public void updateToken() {
		String token = (this.getManager(OAuthManager.class)).getToken();
		if (token == null) {
			return;
		}
		UpdateCloudTokenBody body = new UpdateCloudTokenBody();
		// Every plus sign is removed, e.g. "+123" becomes "123".
		body.phoneNumber = this.getManager(UserSettingsManager.class).getPhoneNumber().replace("+", "");
		body.extraInfo =   getManager(UserDataManager.class).getExtraInfo();
		RetrofitManager retrofitManager = this.getManager(RetrofitManager.class);
		retrofitManager.resetWith(OverAiApi.class, this.getManager(EnvironmentsAppManager.class).getOverAiTelephonyEnvironement().getUrl());

		retrofitManager.with(OverAiApi.class).create(OverAiApi.class).updateCloudToken(token, body)
			/*
			 * subscribeOn specifies the scheduler for the operation itself (i.e. network
			 * call).
			 */
			.subscribeOn(Schedulers.io())
			/*
			 * observeOn specifies the scheduler for invoking the subscription callbacks (
			 * i.e. onError onComplete onNext()).
			 */
			.observeOn(Schedulers.io())

			.subscribe(updateCloudTokenReponse -> {

				// A null response, or updated not being true, counts as failure; either way the
				// only effect is a log line.
				if (updateCloudTokenReponse != null && updateCloudTokenReponse.updated == true) {
					logInfo("Success to Update Token: " + updateCloudTokenReponse.toString());
				} else {
					logInfo("Failed to Update Token");
				}
				retrofitManager.resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
			}, throwable -> {
				logInfo("Failed to Update Token");
				retrofitManager.resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
			});
	}

	private void setToken(String token) {
		fcmTokenPreference.set(token);
	}

	public String getFcmToken() {
		return fcmTokenPreference.get();
	}

	/**
	 * Both connectivity callbacks run FirebaseApp.initializeApp again, posted to the UI thread.
	 */
	@Override
	public void onInternetConnectivityLost() {
		postOnUI(new Runnable() {
			@Override
			public void run() {
				FirebaseApp.initializeApp(getApplication().getBaseContext());
			}
		});
	}

	@Override
	public void onInternetConnectivityGained() {
		postOnUI(new Runnable() {
			@Override
			public void run() {
				FirebaseApp.initializeApp(getApplication().getBaseContext());
			}
		});	}
}
