/*
 * Drives the main screen's search under Robolectric, against a replacement server seeded from a
 * JSON file and a fake address book of four rows. Two of those rows share one contact id, so the
 * rows stand for three contacts. Each test starts the host in start and stops it in stop.
 * openSearch opens the main screen and waits for the contact sync to finish before any query runs.
 * screen and front find the search screen and the topmost view pushed over it, so tests can check
 * what is shown after taps and Back presses. The last test calls the contacts manager directly to
 * check matching by name and by number.
 */
package ai.over.messages;

import static ai.over.messages.Ui.manager;
import static ai.over.messages.Ui.tap;
import static ai.over.messages.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ai.over.messages.managers.AddressBookContact;
import ai.over.messages.managers.MediaTrackManager;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.managers.UserSearchManager;
import ai.over.messages.managers.contacts.ContactsSyncManager;
import ai.over.messages.settings.UserRecentlySearches;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1200dp")
public class SearchTest {

	/**
	 * Transcripts of seeded messages; tests find and tap result rows by this exact text.
	 */
	static final String GARAGE = "Hi Dana, it's Mark from the garage. Your car is ready, you can pick it up after four.";
	static final String BRAKES = "Mark again, we found a problem with the brakes, please call me back.";
	static final String COHEN = "Hello, this is Doctor Cohen's office confirming your appointment on Thursday at ten.";

	Activity_Main activity;

	@Before
	public void start() throws Exception {
		AppHost.start(0, new File("stubs/server/seed-messages.json"));
		// The second and third rows share contact id 2, so the four rows give three contacts,
		// which is the count the waits below expect.
		PhoneContacts.install(new Object[]{1L, "Mark Garage", "(212) 555-0147"}, new Object[]{2L, "Sara", "617-555-0163"},
			new Object[]{2L, "Sara", "+1 617-555-0199"}, new Object[]{3L, "Dr Cohen", "310 555 0182"});
		// Reading contacts must be granted before the sync can read the installed rows.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	private void openSearch() {
		activity = Ui.main(1, 5);
		// An empty query matches every contact, so a count of three shows the sync has finished;
		// searching earlier would race it.
		AppHost.waitFor(() -> manager(ContactsSyncManager.class).searchForContact("").size() == 3);
	}

	private View screen() {
		// The search field sits two levels below the screen's container, so tests search for texts
		// from its grandparent.
		return (View) activity.findViewById(R.id.search).getParent().getParent();
	}

	/** The view on top of the main screen (a contact or contact list opened from the search). */
	private View front() {
		ViewGroup nested = activity.findViewById(R.id.nested_container);
		// The last child is the view pushed most recently; views that were backed out of stay
		// attached, which is why tests check their translationX instead of their absence.
		return nested.getChildAt(nested.getChildCount() - 1);
	}

	private void search(String query) {
		EditText field = activity.findViewById(R.id.search);
		field.requestFocus();
		field.setText(query);
		// The query is submitted through the keyboard's search action, the way a user submits it,
		// not just by setting the text.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> true);
	}

	private void back() {
		activity.onBackPressed();
		// Each Back is followed by an idle period so the slide-out has settled before tests read
		// translationX.
		Ui.idle(1000);
	}

	@Test
	public void findsContactsByNameAndMessagesByTranscriptAndPlaysOne() {
		openSearch();
		search("mark");
		// The query matches one contact by name and two messages whose transcripts contain the
		// word.
		AppHost.waitFor(() -> text(screen(), BRAKES) != null);
		assertNotNull(text(screen(), GARAGE));
		assertNotNull(text(screen(), "Mark Garage"));
		// The contact with two numbers matches neither by name nor by transcript, so its absence
		// shows the results are filtered.
		assertNull(text(screen(), "Sara"));
		tap(screen(), BRAKES);
		// Tapping a message row starts playback, and the media manager's current item must carry
		// that transcript.
		assertEquals(BRAKES, manager(MediaTrackManager.class).getCurrentMsgPlayingData().getTranscription());
		Ui.idle(1000);
		// The player's own back button has to return to the results without finishing the
		// activity.
		Ui.front(activity).findViewById(R.id.fl_back).performClick();
		Ui.idle(1000);
		assertTrue(!activity.isFinishing());
		assertNotNull(text(screen(), GARAGE));
	}

	@Test
	public void recentSearchesAreOfferedOnceAndPickingOneSearchesAgain() {
		openSearch();
		// The same word is searched twice; the recent list checked below must still hold only two
		// names, once each.
		search("brakes");
		search("Sara");
		search("brakes");
		EditText field = activity.findViewById(R.id.search);
		field.setText("");
		// Clearing the text and dropping focus replaces the results with the recent-search list.
		field.clearFocus();
		AppHost.waitFor(() -> text(screen(), "Recently searches") != null);
		assertNull(text(screen(), BRAKES));
		List<String> offered = new ArrayList<>();
		for (UserRecentlySearches recent : manager(UserSearchManager.class).getRecentlySearches())
			offered.add(recent.getName());
		assertEquals(2, offered.size());
		assertTrue(offered.containsAll(Arrays.asList("brakes", "Sara")));
		// Picking a recent entry runs that search again, so its message result comes back.
		tap(screen(), "brakes");
		AppHost.waitFor(() -> text(screen(), BRAKES) != null);
	}

	/** Back while the search field has focus drops the focus (and the keyboard) only: the Back after it still stays on the search. */
	@Test
	public void backInTheSearchFieldOnlyDropsTheFocus() {
		openSearch();
		EditText field = activity.findViewById(R.id.search);
		field.requestFocus();
		// DOWN and then UP, as a real key press delivers them.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent back = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (!activity.getWindow().getDecorView().dispatchKeyEventPreIme(back)) // the platform's order: before the keyboard, then the window
				activity.dispatchKeyEvent(back);
		}
		Ui.idle(1000);
		// The first Back only took focus away; the second Back, checked below, still must not
		// finish the activity.
		assertTrue(!field.hasFocus());
		back();
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void noResultShowsTheEmptyState() {
		openSearch();
		search("zebra");
		// A query that matches nothing shows the empty-state view instead of result rows.
		AppHost.waitFor(() -> activity.findViewById(R.id.no_search_results).getVisibility() == View.VISIBLE);
	}

	@Test
	public void contactResultOpensTheCallerAndBackReturnsToResults() {
		openSearch();
		search("mark");
		AppHost.waitFor(() -> text(screen(), BRAKES) != null);
		tap(screen(), "Mark Garage");
		// The contact page lists that contact's messages.
		AppHost.waitFor(() -> text(front(), BRAKES) != null);
		assertNotNull(text(front(), GARAGE));
		back();
		// Back slides the contact page off to the right, and the results under it stay.
		assertTrue(front().getTranslationX() > 0);
		assertNotNull(text(screen(), BRAKES));
	}

	@Test
	public void seeAllListsTheContactsAndOpensOne() {
		openSearch();
		// Every seeded number contains these digits, so all three contacts match and the section
		// offers See All.
		search("555");
		AppHost.waitFor(() -> text(screen(), "See All") != null);
		text(screen(), "See All").performClick();
		AppHost.waitFor(() -> text(front(), "Dr Cohen") != null);
		View list = front();
		tap(list, "Dr Cohen");
		AppHost.waitFor(() -> text(front(), COHEN) != null);
		View contact = front();
		back();
		// Each Back slides only the top view: the first moves the contact page off while the list
		// stays at zero translation, and the second moves the list.
		assertTrue(contact.getTranslationX() > 0);
		assertEquals(0, list.getTranslationX(), 0);
		back();
		assertTrue(list.getTranslationX() > 0);
		assertNotNull(text(screen(), "Mark Garage"));
	}

	@Test
	public void searchBeforeTheAccountIsStoredListsContacts() {
		// Reaches the Main stage without the account setup that openSearch uses, then opens the
		// second tab directly.
		activity = Ui.at(OnBoardingManager.Stage.Main);
		((ViewGroup) activity.findViewById(R.id.tabs_container)).getChildAt(1).performClick();
		AppHost.waitFor(() -> manager(ContactsSyncManager.class).searchForContact("").size() == 3);
		search("mark");
		assertNotNull(text(screen(), "Mark Garage"));
	}

	/**
	 * Joining the names into one list string lets a single assertion compare both content and
	 * order.
	 */
	private static String names(List<AddressBookContact> contacts) {
		List<String> names = new ArrayList<>();
		for (AddressBookContact contact : contacts)
			names.add(contact.getName());
		return names.toString();
	}

	@Test
	public void contactsMatchByNameAndNumberInAnyForm() {
		ContactsSyncManager contacts = manager(ContactsSyncManager.class);
		contacts.syncContacts();
		AppHost.waitFor(() -> contacts.searchForContact("").size() == 3);
		// Name fragments and the first contact's number in local, dashed, bracketed, spaced and
		// country-code forms must each match that contact alone; the query is the assertion
		// message, so a failure names the form that failed.
		for (String query : new String[]{"gara", "5550147", "212-555-0147", "(212) 555 0147", "+1 212 555 0147", "12125550147"})
			assertEquals(query, "[Mark Garage]", names(contacts.searchForContact(query)));
		// Matches the second number of the merged contact, so a contact's other numbers stay
		// searchable after its rows are merged.
		assertEquals("[Sara]", names(contacts.searchForContact("+16175550199")));
		// A fragment present in all three numbers returns every contact, while digits found in
		// none return an empty list.
		assertEquals(3, contacts.searchForContact("555").size());
		assertTrue(contacts.searchForContact("999").isEmpty());
	}
}
