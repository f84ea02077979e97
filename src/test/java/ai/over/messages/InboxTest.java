/*
 * Robolectric tests of the main screen's tabs and the inbox list, run against a server seeded from
 * SEED before each test and reset by AppHost.stop after it. Most assertions compare the text that
 * Ui.texts collects from the list. byDay builds the expected day titles and separators from
 * minutes-ago offsets, so the checks hold whatever the current date is. restartWith replaces the
 * seed in the middle of a test. lateCallInChicago uses it and also moves the default time zone,
 * which AppHost.stop sets back.
 */
package ai.over.messages;

import static ai.over.messages.Ui.idle;
import static ai.over.messages.Ui.inbox;
import static ai.over.messages.Ui.main;
import static ai.over.messages.Ui.manager;
import static ai.over.messages.Ui.screen;
import static ai.over.messages.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import ai.over.messages.managers.CallLogsManager;
import ai.over.messages.managers.UserSettingsManager;
import com.soltatix.contacts.ui.Controller_MainScreen;

/** J13, J14: the main tabs and the inbox, from the launcher of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w400dp-h2000dp")
public class InboxTest {

	/**
	 * A relative path, resolved against the directory the tests run in. ContactTest and
	 * restartWith reuse it.
	 */
	static final File SEED = new File("stubs/server/seed-messages.json");

	@Before
	public void start() throws Exception {
		AppHost.start(0, SEED);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	/** Rows (minutes ago, texts) as the inbox groups them: a title opens each day, a line parts callers of one day. */
	static String byDay(Object... rows) {
		StringBuilder sb = new StringBuilder();
		LocalDate today = LocalDate.now(), previous = null;
		for (int i = 0; i < rows.length; i += 2) {
			// Even indexes hold minutes ago and odd indexes hold the row text. The day comes from
			// the local date-time now, so the default time zone decides it.
			LocalDate day = LocalDateTime.now().minusMinutes((Integer) rows[i]).toLocalDate();
			// The first row of a day gets its title and later rows of that day get only a bare
			// "|". For example, rows (8, "a", 95, "b"), both falling today, give "Today |a ||b |".
			// Older days get "Yesterday |" or a dd/MM/yyyy title.
			sb.append(day.equals(previous) ? "|" : day.equals(today) ? "Today |" : day.equals(today.minusDays(1)) ? "Yesterday |"
					: day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " |").append(rows[i + 1]).append(" |");
			previous = day;
		}
		return sb.toString();
	}

	@Test
	public void tabsSwitchBetweenInboxSearchAndSettings() {
		Activity_Main activity = main(0, 5);
		ViewGroup tabs = activity.findViewById(R.id.tabs_container), nested = activity.findViewById(R.id.nested_container);
		// Child 2 of the nested container holds the screen of the shown tab, compared with the
		// screen Ui.screen finds for a view id.
		assertEquals(screen(activity, R.id.no_content_title), nested.getChildAt(2));
		tabs.getChildAt(1).performClick();
		assertEquals(screen(activity, R.id.search), nested.getChildAt(2));
		assertEquals(Controller_MainScreen.Screen.Search, manager(UserSettingsManager.class).getTabStage());
		tabs.getChildAt(2).performClick();
		assertEquals(Controller_MainScreen.Screen.Settings, manager(UserSettingsManager.class).getTabStage());
		View settings = nested.getChildAt(2);
		// The settings screen is recognised only by being neither of the other two screens.
		assertTrue(settings != screen(activity, R.id.search) && settings != screen(activity, R.id.no_content_title));
		tabs.getChildAt(0).performClick();
		assertEquals(screen(activity, R.id.no_content_title), nested.getChildAt(2));
	}

	@Test
	public void inboxShowsOneRowPerCallerUnderItsDay() {
		String rows = texts(inbox(main(0, 5)));
		// Long texts end in the list's ellipsis. 1500 minutes is 25 hours, so that row falls on
		// yesterday or the day before. 5800 minutes is about four days, so its row always gets a
		// dated title.
		assertEquals("Inbox 2 Hello Dana All Messages Filter |" + byDay(8, "12125550147 Hi Dana, it's Mark from the ga... 1", 95, "13105550182 Hello, this is Doctor Cohen's ...",
				1500, "16175550163 Hey, it's Sara. Are we still o... 1", 5800, "Omega Hi Dana, I'm your receptionist..."), rows);
	}

	@Test
	public void headerFiltersChangeTheList() {
		Activity_Main activity = main(0, 5);
		RecyclerView list = inbox(activity);
		ViewGroup filters = list.findViewById(R.id.filter_container);
		list.findViewById(R.id.filter).performClick();
		assertEquals(View.VISIBLE, filters.getVisibility());
		// Child 1 is the unheard filter, child 2 the starred filter and child 0 all messages, as
		// the titles asserted below show.
		filters.getChildAt(1).performClick();
		idle(0);
		String rows = texts(inbox(activity));
		assertTrue(rows, rows.contains("Unheard Messages") && rows.contains("12125550147") && rows.contains("16175550163"));
		assertTrue(rows, !rows.contains("13105550182") && !rows.contains("Omega"));
		((ViewGroup) inbox(activity).findViewById(R.id.filter_container)).getChildAt(2).performClick();
		idle(0);
		rows = texts(inbox(activity));
		assertTrue(rows, rows.contains("Starred Messages") && rows.contains("13105550182") && !rows.contains("12125550147"));
		((ViewGroup) inbox(activity).findViewById(R.id.filter_container)).getChildAt(0).performClick();
		idle(0);
		assertTrue(texts(inbox(activity)).contains("Omega"));
	}

	@Test
	public void pullToRefreshFetchesAgain() throws Exception {
		Activity_Main activity = main(0, 5);
		// The running server is reseeded with one more message; the app learns of it only through
		// the refresh below.
		JsonObject seed = new JsonObject();
		seed.add("agent", new JsonObject());
		seed.add("messages", new JsonParser().parse("[{\"from\":\"14155550111\",\"minutesAgo\":1,\"transcription\":\"New one\"}]"));
		AppHost.server.seedMessages(new ByteArrayInputStream(seed.toString().getBytes("UTF-8")));
		SwipeRefreshLayout swipe = screen(activity, R.id.no_content_title).findViewById(R.id.swipeRefresh);
		// The refresh listener is a private field of SwipeRefreshLayout, so it is read by
		// reflection and called directly, as a pull gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// The fetch runs on background threads, so the test polls until all six messages are
		// stored before reading the list.
		AppHost.waitFor(() -> manager(CallLogsManager.class).getMessages().length == 6);
		idle(0);
		String rows = texts(inbox(activity));
		// The header number rises from 2 to 3 and the new row sits under Today.
		assertTrue(rows, rows.contains("Inbox 3 Hello Dana") && rows.contains("|Today |14155550111 New one 1 |"));
	}

	/** Restarts the server on port with the seeded account holding just these messages (a JSON array). */
	static void restartWith(int port, String messages) throws Exception {
		AppHost.server.stop();
		// Keeps every other field of the seed file and replaces only its messages array.
		JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(SEED.toPath()), "UTF-8")).getAsJsonObject();
		seed.add("messages", new JsonParser().parse(messages));
		// Written to a temporary file because AppHost.start takes the seed as a File.
		File file = File.createTempFile("seed", ".json");
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		AppHost.start(port, file);
	}

	/** A phone in America/Chicago, the server on port holding one message from the last 03:00 UTC (the evening before there); gives its minutes ago. */
	static int lateCallInChicago(int port) throws Exception {
		// The zone is set before anything computes local dates, so byDay and the app both work in
		// Chicago time.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC), three = now.truncatedTo(ChronoUnit.DAYS).plusHours(3);
		// Goes back to the most recent 03:00 UTC, using yesterday's if today's is still ahead. At
		// 10:30 UTC that gives 450 minutes. At 01:00 UTC today's 03:00 is ahead, so yesterday's
		// gives 1320. In Chicago, 03:00 UTC falls at 21:00 or 22:00 of the day before.
		int minutes = (int) Duration.between(three.isAfter(now) ? three.minusDays(1) : three, now).toMinutes();
		restartWith(port, "[{\"from\":\"14155550111\",\"minutesAgo\":" + minutes + ",\"transcription\":\"Late call\"}]");
		return minutes;
	}

	@Test
	public void unheardFilterShowsTheLocalDay() throws Exception {
		// byDay runs after the zone change, so the expected title is the Chicago date, one day
		// before the message's UTC date.
		String day = byDay(lateCallInChicago(0), "14155550111 Late call 1");
		Activity_Main activity = main(0, 1);
		inbox(activity).findViewById(R.id.filter).performClick();
		((ViewGroup) inbox(activity).findViewById(R.id.filter_container)).getChildAt(1).performClick();
		idle(0);
		assertTrue(texts(inbox(activity)), texts(inbox(activity)).endsWith("Unheard Messages Filter |" + day));
	}

	@Test
	public void emptyRefreshStopsTheSpinner() throws Exception {
		restartWith(0, "[]");
		Activity_Main activity = main(0, 0);
		SwipeRefreshLayout swipe = screen(activity, R.id.no_content_title).findViewById(R.id.swipeRefresh);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// The spinner is set showing first, so the wait proves that an empty answer turns it off
		// rather than finding it already off.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// Fails by timeout if a refresh that brings no messages never clears the spinner.
		AppHost.waitFor(() -> !swipe.isRefreshing());
	}

	@Test
	public void emptyInboxWelcomesTheUser() throws Exception {
		restartWith(0, "[]");
		Activity_Main activity = main(0, 0);
		String rows = texts(inbox(activity));
		// With no messages, the header drops its number and adds the welcome line.
		assertEquals("Inbox Hello Dana\nWelcome to your inbox! All Messages Filter |", rows);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content_title).getVisibility());
	}
}
