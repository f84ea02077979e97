/*
 * Tests the message player in Robolectric against a server on port 8080 seeded with the inbox
 * test's messages. Every media source the app prepares is recorded in played, and the spoken-date
 * file lasts one second while each message lasts sixty, so idle(1000) followed by idle(60000) runs
 * one announcement and one message to their end. Tests open the player from a caller screen or
 * from the inbox play button. They then check the order of sources, the server state read through
 * message and spoken, the manager counts and the controller stack.
 */
package ai.over.messages;

import static ai.over.messages.ContactTest.openCaller;
import static ai.over.messages.Ui.front;
import static ai.over.messages.Ui.idle;
import static ai.over.messages.Ui.inbox;
import static ai.over.messages.Ui.manager;
import static ai.over.messages.Ui.stack;
import static ai.over.messages.Ui.tap;
import static ai.over.messages.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ai.over.messages.managers.CallLogsManager;
import ai.over.messages.managers.MediaTrackManager;
import ai.over.messages.managers.RetrofitManager;
import ai.over.messages.managers.UserDataManager;
import ai.over.messages.mediaplayer.DownloadFileFromURL;
import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.Messages;
import io.realm.Realm;
import okhttp3.OkHttpClient;

/** J16-J19: the player of a message: date announcement, playback, heard, favourite, share, delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w400dp-h2000dp")
public class PlayerTest {

	/** Media sources in the order the app asked for them. */
	final List<DataSource> played = new ArrayList<>();

	@Before
	public void start() throws Exception {
		AppHost.start(8080, InboxTest.SEED); // the port of R.string.omega_voice
		// The provider belongs to the shadow class but is set anew for each test, so it feeds this
		// test's list; a zero preparation delay makes every source ready at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// These durations give the timing every test relies on: 1000 ms for the announcement,
			// 60000 ms for any message audio, which the player shows as 01:00.
			return new ShadowMediaPlayer.MediaInfo(source.equals(announcement()) ? 1000 : 60000, 0);
		});
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	static DataSource announcement() {
		// Each spoken date is played from this one workout.mp3 file in the external music
		// directory, so counting this source counts announcements.
		return DataSource.toDataSource(AppHost.app().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/workout.mp3");
	}

	static JsonObject message(String transcript) {
		// Returns the first server message whose transcription contains the fragment, or null when
		// none does.
		for (JsonElement m : AppHost.server.state().getAsJsonArray("messages"))
			if (m.getAsJsonObject().get("transcription").getAsString().contains(transcript))
				return m.getAsJsonObject();
		return null;
	}

	static DataSource audio(String transcript) {
		// The app plays a message straight from its server audio URL, so that URL is the source to
		// expect.
		return DataSource.toDataSource(message(transcript).get("audioUrl").getAsString());
	}

	/** Opens the caller and taps the message: the modal player. */
	static Activity_Main play(String from, String transcript) throws Exception {
		Activity_Main activity = openCaller(from);
		tap(front(activity).findViewById(R.id.recycler_view), transcript);
		idle(1000);
		// The stack string is the failure message; the player must be a modal over the caller's
		// contact screen.
		assertTrue(stack(activity), stack(activity).endsWith("Controller_Contact, ControllerV1_GenericModal]"));
		return activity;
	}

	@Test
	public void messagePlaysAfterItsDateAndIsMarkedHeard() throws Exception {
		Activity_Main activity = play("16175550163", "Are we still on");
		AppHost.waitFor(() -> played.contains(announcement()));
		idle(1000);
		// The check starts at the first announcement and expects the date, then the message.
		assertEquals(List.of(announcement(), audio("Are we still on")), played.subList(played.indexOf(announcement()), played.size()));
		idle(1000);
		TextView position = front(activity).findViewById(R.id.duration_start_txt), length = front(activity).findViewById(R.id.duration_end_txt);
		assertEquals("01:00", length.getText());
		// About two seconds have run by now, so either 00:01 or 00:02 is accepted.
		assertTrue(position.getText().toString(), position.getText().toString().matches("00:0[12]"));
		assertTrue(texts(front(activity)), texts(front(activity)).contains("Hey, it's Sara"));
		// Playing marks the message heard on the server, and one unheard message remains.
		AppHost.waitFor(() -> message("Are we still on").get("isHeard").getAsBoolean());
		idle(600);
		assertEquals(1, manager(CallLogsManager.class).getCounterOfUnheardMsg());
		// fl_back closes the player, the back press leaves the caller screen, and the inbox row
		// then shows the shortened transcript.
		front(activity).findViewById(R.id.fl_back).performClick();
		activity.onBackPressed();
		idle(1000);
		assertTrue(texts(inbox(activity)), texts(inbox(activity)).contains("Are we still o... |"));
	}

	@Test
	public void playUnheardPlaysThemInTurn() throws Exception {
		Activity_Main activity = Ui.main(0, 5);
		inbox(activity).findViewById(R.id.img_play).performClick();
		idle(0);
		assertTrue(stack(activity), stack(activity).endsWith("ControllerV1_GenericModal]"));
		for (int i = 1; i <= 2; i++) {
			// The lambda below needs an effectively final copy of the loop counter.
			int announcements = i;
			// Round i waits for its i-th announcement, then lets the one second of date and the
			// sixty seconds of message run out.
			AppHost.waitFor(() -> Collections.frequency(played, announcement()) == announcements);
			idle(1000);
			idle(60000);
		}
		assertEquals(List.of(announcement(), audio("Your car is ready"), announcement(), audio("Are we still on")), played);
		// Once both unheard messages have played, the modal closes back to the main screen.
		assertTrue(stack(activity), stack(activity).endsWith("Controller_MainScreen]"));
	}

	/** Closed after the first of three, the player opened again stays open past the first of the two left. */
	@Test
	public void playUnheardAgainAfterClosingPlaysAllThatIsLeft() throws Exception {
		// Three unheard messages, one, two and three minutes old.
		InboxTest.restartWith(8080, "[{\"from\":\"14155550111\",\"minutesAgo\":1,\"transcription\":\"One\"},"
				+ "{\"from\":\"14155550122\",\"minutesAgo\":2,\"transcription\":\"Two\"},{\"from\":\"14155550133\",\"minutesAgo\":3,\"transcription\":\"Three\"}]");
		Activity_Main activity = Ui.main(0, 3);
		inbox(activity).findViewById(R.id.img_play).performClick();
		AppHost.waitFor(() -> played.contains(announcement()));
		idle(1000);
		idle(60000);
		front(activity).findViewById(R.id.fl_back).performClick();
		idle(1000);
		// Waits until the first message counts as heard, which leaves two unheard.
		AppHost.waitFor(() -> manager(CallLogsManager.class).getUnheardMsg().length == 2);
		// The count taken before reopening lets the next wait spot a new announcement, although
		// earlier ones are already in played.
		int announced = Collections.frequency(played, announcement());
		inbox(activity).findViewById(R.id.img_play).performClick();
		AppHost.waitFor(() -> Collections.frequency(played, announcement()) > announced);
		idle(1000);
		idle(60000);
		// With two messages left, the player must still be open after the first of them.
		assertTrue(stack(activity), stack(activity).endsWith("ControllerV1_GenericModal]"));
	}

	/** In the list player, the next message, unheard, is named so when it comes up. */
	@Test
	public void listPlayerNamesTheNextUnheardMessage() throws Exception {
		Activity_Main activity = Ui.main(0, 5);
		inbox(activity).findViewById(R.id.img_play).performClick();
		idle(0);
		// img_right switches the modal to the list player, as a later test checks.
		front(activity).findViewById(R.id.img_right).performClick();
		AppHost.waitFor(() -> played.contains(announcement()));
		idle(1000);
		idle(60000);
		// After one announcement and one message the list is on its second entry; the label keeps
		// its leading space.
		assertEquals(" 2 of 2", ((TextView) front(activity).findViewById(R.id.tv_track)).getText().toString());
		assertEquals(AppHost.app().getString(R.string.Text_UnheardMessages), ((TextView) front(activity).findViewById(R.id.tv_name_title)).getText().toString());
	}

	static String spoken() {
		JsonArray spoken = AppHost.server.state().getAsJsonArray("spoken");
		// The last entry of the server's spoken list; at least one entry must exist, otherwise
		// get(-1) throws.
		return spoken.get(spoken.size() - 1).getAsString();
	}

	@Test
	public void playUnheardAnnouncesAndShowsTheLocalTime() throws Exception {
		int minutes = InboxTest.lateCallInChicago(8080);
		Date received = new Date(System.currentTimeMillis() - minutes * 60000L);
		Activity_Main activity = Ui.main(0, 1);
		inbox(activity).findViewById(R.id.img_play).performClick();
		AppHost.waitFor(() -> played.contains(announcement()));
		// The received time comes from the same minute offset the call was seeded with: a call at
		// 9:05 PM must be spoken ending in 9 05 PM and shown ending in 21:05.
		assertTrue(spoken(), spoken().endsWith(new SimpleDateFormat("h mm a").format(received)));
		TextView date = front(activity).findViewById(R.id.tv_date);
		assertEquals(new SimpleDateFormat("MMM dd, yyyy HH:mm").format(received), date.getText().toString().trim());
	}

	@Test
	public void aMessageFromAMonthAgoIsAnnouncedWithItsDate() throws Exception {
		LocalDateTime monthAgo = LocalDateTime.now().minusMonths(1);
		// minutesAgo is the exact number of minutes back to one month ago, so LocalDateTime
		// accounts for the length of the month.
		InboxTest.restartWith(8080, "[{\"from\":\"14155550111\",\"minutesAgo\":" + ChronoUnit.MINUTES.between(monthAgo, LocalDateTime.now()) + ",\"transcription\":\"Last month\"}]");
		Activity_Main activity = Ui.main(0, 1);
		tap(inbox(activity), "14155550111");
		idle(1000);
		tap(front(activity).findViewById(R.id.recycler_view), "Last month");
		AppHost.waitFor(() -> played.contains(announcement()));
		// A month-old message is announced ending in its month and day, pattern MMM dd, rather
		// than a clock time as in the test above.
		assertTrue(spoken(), spoken().endsWith(monthAgo.format(DateTimeFormatter.ofPattern("MMM dd"))));
	}

	@Test
	public void nextDuringTheAnnouncementStopsItAndPlaysTheNextMessageOnce() throws Exception {
		Activity_Main activity = openCaller("12125550147");
		tap(front(activity).findViewById(R.id.recycler_view), "Your car is ready");
		AppHost.waitFor(() -> played.contains(announcement()));
		// fl_play, pressed while the announcement plays, skips to the caller's next message.
		front(activity).findViewById(R.id.fl_play).performClick();
		AppHost.waitFor(() -> Collections.frequency(played, announcement()) == 2);
		idle(1000);
		// The first message's audio never starts; the next message is announced and then played
		// once.
		assertEquals(List.of(announcement(), announcement(), audio("the brakes")), played.subList(played.indexOf(announcement()), played.size()));
	}

	@Test
	public void aFailedDownloadIsReportedOnTheMainThread() {
		AtomicReference<Thread> reported = new AtomicReference<>();
		// The cache path is the download target, and the address cannot resolve, so the error
		// callback runs.
		DownloadFileFromURL loader = new DownloadFileFromURL(AppHost.app().getCacheDir() + "/none.mp3");
		loader.setOnCompletionListener(new DownloadFileFromURL.OnCompletionListener() {
			@Override public void onCompletion() {}
			// onEror records the thread that delivered the failure.
			@Override public void onEror() { reported.set(Thread.currentThread()); }
		});
		loader.download("no-such-address");
		AppHost.waitFor(() -> reported.get() != null);
		// The failure must arrive on the main looper's thread, whatever thread did the download.
		assertSame(Looper.getMainLooper().getThread(), reported.get());
	}

	@Test
	public void listIconSwitchesToTheListPlayer() throws Exception {
		Activity_Main activity = play("12125550147", "Your car is ready");
		front(activity).findViewById(R.id.img_right).performClick();
		idle(1000);
		assertTrue(stack(activity), stack(activity).endsWith("ControllerV1_ListPlayer]"));
		// The caller has two messages, and the tapped one is the first.
		assertTrue(texts(front(activity)), texts(front(activity)).contains("1 of 2"));
	}

	@Test
	public void nextOnACallersLastMessageStaysOnIt() throws Exception {
		Activity_Main activity = play("12125550147", "the brakes");
		// On the caller's last message, fl_play keeps that message current.
		front(activity).findViewById(R.id.fl_play).performClick();
		idle(1000);
		assertTrue(manager(MediaTrackManager.class).getCurrentMsgPlayingData().getTranscription().contains("the brakes"));
	}

	@Test
	public void starSendsTheStateAndTheStarredFilterShowsIt() throws Exception {
		Activity_Main activity = play("12125550147", "Your car is ready");
		front(activity).findViewById(R.id.fl_favorite).performClick();
		// Each star click flips the server state between 2 and 0, so three clicks end starred.
		AppHost.waitFor(() -> "2".equals(message("Your car is ready").get("state").getAsString()));
		front(activity).findViewById(R.id.fl_favorite).performClick();
		AppHost.waitFor(() -> "0".equals(message("Your car is ready").get("state").getAsString()));
		front(activity).findViewById(R.id.fl_favorite).performClick();
		AppHost.waitFor(() -> "2".equals(message("Your car is ready").get("state").getAsString()));
		idle(600);
		front(activity).findViewById(R.id.fl_back).performClick();
		activity.onBackPressed();
		idle(1000);
		RecyclerView list = inbox(activity);
		((ViewGroup) list.findViewById(R.id.filter_container)).getChildAt(2).performClick();
		idle(0);
		assertTrue(texts(inbox(activity)), texts(inbox(activity)).contains("12125550147"));
	}

	@Test
	public void shareSendsTheAudioLink() throws Exception {
		Activity_Main activity = play("12125550147", "Your car is ready");
		front(activity).findViewById(R.id.fl_share).performClick();
		idle(0);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the message's own audio URL.
		assertEquals(message("Your car is ready").get("audioUrl").getAsString(), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deleteAsksFirstThenRemovesTheMessage() throws Exception {
		Activity_Main activity = play("13105550182", "Doctor Cohen");
		front(activity).findViewById(R.id.fl_delete).performClick();
		idle(1000);
		// Cancelling keeps the player open, leaves the server state at 2 and keeps all five
		// messages stored.
		front(activity).findViewById(R.id.GenericDialog_ButtonNegative).performClick();
		idle(1000);
		assertTrue(stack(activity), stack(activity).endsWith("ControllerV1_GenericModal]"));
		assertEquals("2", message("Doctor Cohen").get("state").getAsString());
		assertEquals(5, manager(CallLogsManager.class).getMessages().length);
		front(activity).findViewById(R.id.fl_delete).performClick();
		idle(1000);
		// Confirming removes the message locally, sets its server state to 1 and returns to the
		// contact screen; the inbox then no longer lists the caller.
		front(activity).findViewById(R.id.GenericDialog_ButtonPositive).performClick();
		AppHost.waitFor(() -> manager(CallLogsManager.class).getMessages().length == 4);
		idle(1000);
		assertEquals("1", message("Doctor Cohen").get("state").getAsString());
		Ui.await(() -> stack(activity).endsWith("Controller_Contact]"));
		activity.onBackPressed();
		idle(1000);
		assertTrue(texts(inbox(activity)), !texts(inbox(activity)).contains("13105550182"));
	}

	@Test
	public void deleteTheServerRefusesKeepsTheMessage() {
		Ui.account();
		CallLogsManager store = manager(CallLogsManager.class);
		AppHost.waitFor(() -> store.getMessages().length == 5);
		Messages gone = store.getMessages()[0];
		gone.setId("m-gone"); // stored here, no longer held by the server
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		// Inserting under the new id adds a sixth stored message beside the original.
		realm.insert(gone);
		realm.commitTransaction();
		manager(UserDataManager.class).deleteMsg(gone);
		OkHttpClient client = (OkHttpClient) manager(RetrofitManager.class).with(OverAiApi.class).callFactory();
		// Zero running and queued calls means the delete request has finished; the copy is still
		// stored, so the refused delete removed nothing.
		AppHost.waitFor(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
		assertEquals(6, store.getMessages().length);
		// A message no longer stored deletes nothing, and the store takes the next write.
		Messages none = new Messages();
		none.setId("m-none");
		store.deleteMsg(none);
		// Deleting the copy locally brings the count back to five.
		store.deleteMsg(gone);
		assertEquals(5, store.getMessages().length);
	}
}
