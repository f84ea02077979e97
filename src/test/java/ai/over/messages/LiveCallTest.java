/*
 * Tests live calls end to end. A Firebase data push goes to the app's messaging service, which
 * posts notification 1 and subscribes PubNub to the call's channel. Lines the server publishes on
 * that channel become PubnubManager items and rows on the live-call screen. Button taps send
 * commands that the server records under injected. Each test starts a seeded server, installs a
 * contact for CALLER and counts PubNub connect events; afterwards it unsubscribes every channel
 * and stops the host. Helpers build pushes and lines as JSON and poll through AppHost.waitFor,
 * because the work finishes on other threads and on the main looper.
 */
package ai.over.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import ai.over.messages.managers.firebase.FirebasePushManager;
import ai.over.messages.managers.firebase.MyFirebaseMessagingService;
import ai.over.messages.managers.pubnub.PubnubManager;
import ai.over.messages.ui.liveCalls.Renderer_LiveCallMessages.LiveCallMessageItem;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveCallTest {

	/**
	 * Matches the contact installed in start, so caller lines show that contact's name.
	 */
	static final String CALLER = "15551230000";

	/**
	 * Counts connected statuses, so waitConnected can hold a publish until the subscription has
	 * connected.
	 */
	private final AtomicInteger connected = new AtomicInteger();

	@Before
	public void start() throws Exception {
		AppHost.start(0, new File("stubs/server/seed-messages.json"));
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneContacts.install(new Object[]{7L, "Alice", CALLER});
		pubnub().addListener(new SubscribeCallback() {
			@Override public void status(PubNub p, PNStatus s) {
				if (s.getCategory() == PNStatusCategory.PNConnectedCategory)
					connected.incrementAndGet();
			}
			@Override public void message(PubNub p, PNMessageResult m) {}
			@Override public void presence(PubNub p, PNPresenceEventResult e) {}
		});
	}

	@After
	public void stop() throws Exception {
		pubnub().unsubscribeAll();
		AppHost.stop();
	}

	static PubNub pubnub() throws Exception {
		// PubnubManager keeps its client in a private field; reading it lets tests add a listener
		// and inspect the subscribed channels.
		Field f = PubnubManager.class.getDeclaredField("pubnub");
		f.setAccessible(true);
		return (PubNub) f.get(Ui.manager(PubnubManager.class));
	}

	/** Firebase hands a data push to the app's messaging service. */
	static void push(int type, String caller, String channel) {
		// Type 1 starts a call and type 2 ends it, as the tests below use them. The sessionId is
		// "s-" plus the channel name.
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("channelName", channel);
		m.addProperty("welcomeMessage", "Hello, who is calling?");
		m.addProperty("sessionId", "s-" + channel);
		m.addProperty("callerId", caller);
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// The whole object travels as a string under the single data key message.
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", m.toString())));
		// A condition that is already true still idles the main looper once, so the work the
		// service posted runs.
		AppHost.waitFor(() -> true);
	}

	static String line(String text, boolean omega, String... buttons) {
		JsonObject o = new JsonObject();
		o.addProperty("callerId", CALLER);
		o.addProperty("text", text);
		o.addProperty("isOmega", omega);
		o.addProperty("sessionId", "s-call-1");
		JsonArray a = new JsonArray();
		for (String b : buttons) {
			JsonObject x = new JsonObject();
			x.addProperty("Text", b);
			// The voice command is the text lowercased with spaces turned into underscores; for
			// example, "Call me later" becomes call_me_later, which the injected checks expect.
			x.addProperty("VoiceCommand", b.toLowerCase().replace(' ', '_'));
			a.add(x);
		}
		// The buttons key is left out entirely when no buttons are given.
		if (buttons.length > 0)
			o.add("buttons", a);
		return o.toString();
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The live-call notification uses id 1; null means it is not showing.
		return shadowOf(nm).getNotification(1);
	}

	static boolean subscribed(String channel) throws Exception {
		// Idles the main looper first, so pending subscribe or unsubscribe work has run before the
		// channel set is read.
		AppHost.waitFor(() -> true);
		return pubnub().getSubscribedChannels().contains(channel);
	}

	static View waitShown(Activity a, String text) {
		View[] found = new View[1];
		// The one-element array lets the lambda hand back the view it found whose text Ui.holding
		// matches.
		AppHost.waitFor(() -> (found[0] = Ui.find(a.getWindow().getDecorView(), Ui.holding(text))) != null);
		return found[0];
	}

	private void waitConnected(int n) {
		AppHost.waitFor(() -> connected.get() >= n);
	}

	/** J25 (push while the app is open): push → notification → live-call screen → transcript and buttons → take call / reply → end push closes it. */
	@Test
	public void liveCallFromPushToEnd() throws Exception {
		// A signed-in app is put in front before the push arrives, which is the case this test
		// covers.
		Ui.account();
		Ui.launch();
		push(1, CALLER, "call-1");
		assertTrue(subscribed("call-1"));
		waitConnected(1);
		// The notification's content intent is opened as a tap on it would open it.
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		Activity activity = Ui.launch(tap);
		waitShown(activity, "Hello, who is calling?");

		AppHost.server.publish("call-1", line("Hi, this is Bob about the car", false));
		// A non-Omega line is labelled with the contact's name, so finding that label shows the
		// caller was resolved from contacts.
		assertNotNull(waitShown(activity, "Alice:"));
		AppHost.server.publish("call-1", line("Bob asks if you can talk", true, "Call me later"));
		waitShown(activity, "Bob asks if you can talk");
		((View) waitShown(activity, "Call me later").getParent().getParent()).performClick();
		// Each command is awaited before the next click, so the two injected entries keep their
		// order.
		AppHost.waitFor(() -> AppHost.server.state().getAsJsonArray("injected").size() == 1);
		activity.findViewById(R.id.img_call).performClick();
		AppHost.waitFor(() -> AppHost.server.state().getAsJsonArray("injected").size() == 2);
		JsonArray injected = AppHost.server.state().getAsJsonArray("injected");
		assertEquals("call_me_later", injected.get(0).getAsJsonObject().get("input").getAsString());
		JsonObject take = injected.get(1).getAsJsonObject();
		assertEquals("take_call", take.get("input").getAsString());
		// The take-call command carries the session and the caller of the live call.
		assertEquals("s-call-1", take.get("sessionId").getAsString());
		assertEquals(CALLER, take.get("callerId").getAsString());

		// Type 2 ends the call: the screen loses its call button, the notification is removed and
		// the channel is left.
		push(2, CALLER, "call-1");
		AppHost.waitFor(() -> activity.findViewById(R.id.img_call) == null);
		assertNull(notification());
		assertFalse(subscribed("call-1"));
	}

	/** A push with no activity in front: the screen opened from the notification keeps its welcome line and Call takes the call at once. */
	@Test
	public void liveCallOpenedFromNotificationWhileTheAppIsClosed() throws Exception {
		Ui.account();
		// No activity is launched, so nothing is in front when the push arrives.
		push(1, CALLER, "call-1");
		Activity activity = Ui.launch(shadowOf(notification().contentIntent).getSavedIntent());
		waitShown(activity, "Hello, who is calling?");
		activity.findViewById(R.id.img_call).performClick();
		AppHost.waitFor(() -> AppHost.server.state().getAsJsonArray("injected").size() == 1);
		assertEquals("take_call", AppHost.server.state().getAsJsonArray("injected").get(0).getAsJsonObject().get("input").getAsString());
	}

	/** Dismissing the live-call notification leaves the call's channel. */
	@Test
	public void dismissingNotificationLeavesChannel() throws Exception {
		// No account is set up; the push alone is enough to subscribe.
		push(1, CALLER, "call-1");
		assertTrue(subscribed("call-1"));
		// Sending the delete intent acts as the user dismissing the notification.
		notification().deleteIntent.send();
		assertFalse(subscribed("call-1"));
	}

	/** PubNub lines: fields map onto items (contact name / Omega title, buttons, session); malformed lines (unknown or missing field) are skipped and later lines still arrive. */
	@Test
	public void pubnubLinesAreParsedAndMalformedSkipped() throws Exception {
		push(1, CALLER, "call-1");
		waitConnected(1);
		PubnubManager pubnub = Ui.manager(PubnubManager.class);
		// The extra color field makes this line malformed.
		AppHost.server.publish("call-1", "{\"callerId\":\"" + CALLER + "\",\"text\":\"bad\",\"isOmega\":false,\"sessionId\":\"s\",\"color\":\"red\"}");
		// This line has no text field.
		AppHost.server.publish("call-1", "{\"callerId\":\"" + CALLER + "\",\"isOmega\":true,\"sessionId\":\"s\"}");
		AppHost.server.publish("call-1", line("Caller line", false));
		AppHost.server.publish("call-1", line("Omega line", true, "Reject"));
		// Only the two well-formed lines become items, so a count of 2 also shows both bad lines
		// were dropped without stopping later ones.
		AppHost.waitFor(() -> pubnub.getParam().size() == 2);
		LiveCallMessageItem caller = pubnub.getParam().get(0), omega = pubnub.getParam().get(1);
		assertEquals("Alice", caller.getName());
		assertEquals("Caller line", caller.getDescription());
		assertFalse(caller.isIncomingMsg());
		assertEquals("Omega", omega.getName());
		assertEquals("reject", omega.getButtons().get(0).voiceCommand);
		assertEquals("s-call-1", omega.getSessionId());
	}

	/** A repeat push from the same caller becomes type 4; another caller replaces the channel. */
	@Test
	public void repeatPushFromSameCaller() throws Exception {
		push(1, CALLER, "call-1");
		push(1, CALLER, "call-1");
		// A second push from the same caller on the same channel is marked type 4 in the
		// notification's intent, and the subscription stays.
		assertEquals(4, shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("type", 0));
		assertTrue(subscribed("call-1"));
		// A different caller moves the subscription to its own channel, and the intent carries
		// type 1 again.
		push(1, "15559990000", "call-2");
		assertEquals(1, shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("type", 0));
		assertFalse(subscribed("call-1"));
		assertTrue(subscribed("call-2"));
	}

	/** J26: a new token is kept; once an account exists it is sent to updatecloudtokens. */
	@Test
	public void pushTokenRegistration() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// With no account yet, the token is only kept, and the server's cloudTokens stays empty.
		service.onNewToken("t");
		String token = Ui.manager(FirebasePushManager.class).getFcmToken();
		assertNotNull(token);
		assertEquals(0, AppHost.server.state().getAsJsonObject("cloudTokens").size());
		Ui.account();
		// The token is delivered again after sign-in, and this time it reaches the server.
		service.onNewToken("t");
		AppHost.waitFor(() -> AppHost.server.state().getAsJsonObject("cloudTokens").size() == 1);
		JsonObject rec = AppHost.server.state().getAsJsonObject("cloudTokens").entrySet().iterator().next().getValue().getAsJsonObject();
		assertEquals(token, rec.get("cloudRegId").getAsString());
	}
}
