/*
 * Tests media playback through the platform media session, using three Robolectric shadows that
 * connect a controller to the app's session. Session records every constructed session and its
 * metadata. Controller returns that metadata for the controller's token. Controls turns transport
 * calls into the session's own callbacks. play signs in, registers 60-second media for the
 * caller's two messages, opens the app and starts playback. The tests then drive playback through
 * notification 1234's buttons, media keys, a phone-state broadcast and the browser managers.
 */
package ai.over.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ai.over.messages.managers.CallLogsManager;
import ai.over.messages.managers.MediaTrackManager;
import ai.over.messages.managers.analytics.AnalyticsManager;
import ai.over.messages.managers.mediasession.MediaBrowserManager;
import ai.over.messages.managers.mediasession.MediaBrowserServiceManager;
import ai.over.messages.managers.mediasession.MusicSessionService;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.network.entities.Messages;

import com.nu.art.infra.android.managers.threads.ThreadsManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {MediaSessionTest.Session.class, MediaSessionTest.Controller.class, MediaSessionTest.Controls.class})
public class MediaSessionTest {

	// The platform's session service: controllers reach the session's metadata and callbacks, media keys the active session.
	@Implements(MediaSession.class)
	public static class Session extends ShadowMediaSession {
		/**
		 * Every MediaSession built while the shadow is active, in creation order;
		 * mediaButtonsActOnPlayback takes the last one as the active session.
		 */
		static final List<MediaSession> live = new ArrayList<>();
		/**
		 * Metadata kept per session, since setMetadata stores it here; Controller.getMetadata
		 * reads it back.
		 */
		static final Map<MediaSession, MediaMetadata> metadata = new HashMap<>();
		@RealObject MediaSession real;

		@Implementation
		protected void __constructor__(Context context, String tag) {
			super.__constructor__(context, tag);
			live.add(real);
		}

		@Implementation
		protected void setMetadata(MediaMetadata m) {
			metadata.put(real, m);
		}

		/**
		 * Finds the recorded session whose token equals the given one, or null if there is none.
		 */
		static MediaSession of(MediaSession.Token token) {
			for (MediaSession s : live)
				if (s.getSessionToken().equals(token))
					return s;
			return null;
		}

		static void call(MediaSession s, String name, Object... args) {
			try {
				// mCbStub is the session's private callback stub. Each of its methods takes the
				// caller's package, pid and uid before the real arguments.
				Field f = MediaSession.class.getDeclaredField("mCbStub");
				f.setAccessible(true);
				Object stub = f.get(s);
				for (Method m : stub.getClass().getMethods())
					if (m.getName().equals(name) && m.getParameterCount() == args.length + 3) {
						Object[] all = new Object[args.length + 3];
						all[0] = AppHost.app().getPackageName();
						all[1] = android.os.Process.myPid();
						all[2] = android.os.Process.myUid();
						System.arraycopy(args, 0, all, 3, args.length);
						m.invoke(stub, all);
					}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Implements(MediaController.class)
	public static class Controller extends ShadowMediaController {
		@RealObject MediaController real;

		@Implementation
		protected MediaMetadata getMetadata() {
			// A token with no recorded session makes of() return null, and the lookup then gives
			// null metadata.
			return Session.metadata.get(Session.of(real.getSessionToken()));
		}
	}

	@Implements(MediaController.TransportControls.class)
	public static class Controls {
		@RealObject MediaController.TransportControls real;

		void send(String name, Object... args) {
			try {
				// this$0 holds the MediaController these controls belong to; its token leads back
				// to the session.
				Field f = MediaController.TransportControls.class.getDeclaredField("this$0");
				f.setAccessible(true);
				Session.call(Session.of(((MediaController) f.get(real)).getSessionToken()), name, args);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Each transport call is forwarded to the session's callback for the same action.
		 */
		@Implementation protected void play() { send("onPlay"); }
		@Implementation protected void pause() { send("onPause"); }
		@Implementation protected void stop() { send("onStop"); }
		@Implementation protected void skipToNext() { send("onNext"); }
		@Implementation protected void skipToPrevious() { send("onPrevious"); }
		@Implementation protected void sendCustomAction(String action, Bundle extras) { send("onCustomAction", action, extras); }
	}

	MediaTrackManager tracks;
	Messages[] messages;

	@Before
	public void start() throws Exception {
		AppHost.start(0, new File("stubs/server/seed-messages.json"));
		// Cleared after the server starts but before AppHost.app() creates the application, so
		// sessions made during startup are recorded. The lists are static, so they would otherwise
		// keep the previous test's sessions.
		Session.live.clear();
		Session.metadata.clear();
		AppHost.app();
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	/** Signs in, opens the app and plays the caller's messages as the contact screen does on a tap. */
	private void play() {
		Ui.account();
		CallLogsManager logs = Ui.manager(CallLogsManager.class);
		// Waits until the caller's two messages are stored locally before reading them.
		AppHost.waitFor(() -> logs.getMessagesByNumber("12125550147").length == 2);
		messages = logs.getMessagesByNumber("12125550147");
		for (Messages m : messages)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Ui.launch();
		tracks = Ui.manager(MediaTrackManager.class);
		tracks.playTracks(messages, 0);
		AppHost.waitFor(tracks::isMediaPlaying);
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The media notification uses id 1234, separate from the live-call notification's id.
		return shadowOf(nm).getNotification(1234);
	}

	/** The user taps the notification's button for this action. */
	static void tap(String action) throws Exception {
		// Waits until the notification carries this action, because it may be posted or rebuilt
		// after the previous step.
		AppHost.waitFor(() -> button(action) != null);
		button(action).send();
		AppHost.waitFor(() -> true);
	}

	static PendingIntent button(String action) {
		Notification n = notification();
		if (n != null && n.actions != null)
			for (Notification.Action a : n.actions)
				if (shadowOf(a.actionIntent).getSavedIntent().getAction().endsWith("." + action))
					return a.actionIntent;
		return null;
	}

	/** J27: the session follows playback; the media notification shows the message and its buttons act on playback. */
	@Test
	public void mediaNotificationControlsPlayback() throws Exception {
		play();
		AppHost.waitFor(() -> notification() != null);
		// The notification text is the sender of the first message.
		assertEquals(messages[0].getFrom(), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		tap("pause");
		assertFalse(tracks.isMediaPlaying());
		tap("play");
		AppHost.waitFor(tracks::isMediaPlaying);
		tap("next");
		// next moves to index 1 and prev moves back to 0, each time with playback resuming.
		AppHost.waitFor(() -> tracks.getCurrentTrackIndex() == 1 && tracks.isMediaPlaying());
		tap("prev");
		AppHost.waitFor(() -> tracks.getCurrentTrackIndex() == 0 && tracks.isMediaPlaying());
	}

	/** A play after the service has ended (the activity unbound it) starts the service again. */
	@Test
	public void playAfterTheServiceEndedStartsItAgain() {
		play();
		Ui.manager(MediaBrowserManager.class).disconnect();
		AppHost.waitFor(() -> !tracks.isMediaPlaying());
		// Started services are cleared after the disconnect, so the check sees only a start caused
		// by the later play().
		shadowOf(AppHost.app()).clearStartedServices();
		Ui.manager(MediaBrowserServiceManager.class).play();
		assertEquals(MusicSessionService.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
	}

	/** The caller's photo, still loading when a skip stops the notification, doesn't bring the old one back. */
	@Test
	public void artArrivingAfterStopPostsNoNotification() throws Exception {
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		PhoneContacts.install(new Object[]{7L, "Mark Garage", "12125550147", "file://" + new File("src/main/res/drawable-xhdpi/ic_business.png").getAbsolutePath()});
		Handler art = Ui.manager(ThreadsManager.class).getDefaultHandler("AlbumArtCacheManager");
		CountDownLatch loading = new CountDownLatch(1), done = new CountDownLatch(1);
		// The art handler's thread is blocked on loading before play(), so the photo load stays
		// queued behind it until after the notification has been removed.
		art.post(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		play();
		AppHost.waitFor(() -> notification() != null);
		// Skipping removes the notification while the art is still pending.
		tracks.next();
		assertNull(notification());
		loading.countDown();
		// Both tasks are on one handler, so done counts down only after the queued art work has
		// run; the notification must still be absent then.
		art.post(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertNull(notification());
	}

	/** E9: media keys reach the session and act on playback. */
	@Test
	public void mediaButtonsActOnPlayback() {
		play();
		// The newest session is taken as the one a media key would reach.
		MediaSession active = Session.live.get(Session.live.size() - 1);
		Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
		// Delivered straight to the session's stub, as the platform would route a media key to the
		// active session.
		Session.call(active, "onMediaButton", key, 0, null);
		AppHost.waitFor(() -> !tracks.isMediaPlaying());
	}

	/** J28: an answered phone call pauses playback. */
	@Test
	public void phoneCallPausesPlayback() {
		play();
		// Ringing and then off-hook, in that order, is the sequence of an answered call.
		for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK})
			AppHost.app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state)
					.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "12125550147"));
		AppHost.waitFor(() -> !tracks.isMediaPlaying());
	}

	/** J30: the flows' analytics events reach Firebase and (unless told otherwise) Facebook. */
	@Test
	public void analyticsEventsReachFirebaseAndFacebook() {
		// Clears the log first, so lines from earlier work do not count toward the sizes below.
		ShadowLog.clear();
		Ui.click(Ui.launch(), R.id.on_boarding_button);
		Ui.manager(OnBoardingManager.class).logUser();
		Ui.account();
		// Only the first-time-message event is expected under AppEventsLogger. The
		// FirebaseAnalytics tag gets the log-in start event before it.
		AppHost.waitFor(() -> ShadowLog.getLogsForTag("AppEventsLogger").size() == 1);
		assertEquals("Event: " + AnalyticsManager.FIRST_TIME_MESSAGE, ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
		List<ShadowLog.LogItem> firebase = ShadowLog.getLogsForTag("FirebaseAnalytics");
		assertEquals("Event: " + AnalyticsManager.START_LOG_IN, firebase.get(0).msg);
		assertEquals("Event: " + AnalyticsManager.FIRST_TIME_MESSAGE, firebase.get(1).msg);
	}
}
