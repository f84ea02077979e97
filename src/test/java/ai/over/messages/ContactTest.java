/*
 * Robolectric tests of the screen that a caller's inbox row opens. They check that its rows list
 * only that caller's messages and that the call icon starts a call intent. They also check that a
 * known contact's header button opens the contact, while an unknown caller's button starts a
 * contact insert. Each test gets a server seeded from InboxTest.SEED and ends with AppHost.stop,
 * which empties the store and resets the shared state before the next test.
 */
package ai.over.messages;

import static ai.over.messages.Ui.front;
import static ai.over.messages.Ui.idle;
import static ai.over.messages.Ui.inbox;
import static ai.over.messages.Ui.main;
import static ai.over.messages.Ui.tap;
import static ai.over.messages.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** J15: a caller's messages, call back, add the caller to the contacts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w400dp-h2000dp")
public class ContactTest {

	@Before
	public void start() throws Exception {
		// Shares InboxTest's seed, so the caller numbers tapped below exist in the inbox.
		AppHost.start(0, InboxTest.SEED);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	/**
	 * Opens the main activity, taps the inbox row holding from, then idles so the caller screen is
	 * in front when the activity is returned.
	 */
	static Activity_Main openCaller(String from) {
		Activity_Main activity = main(0, 5);
		tap(inbox(activity), from);
		idle(1000);
		return activity;
	}

	@Test
	public void callerListsItsMessagesAndCallsBack() {
		Activity_Main activity = openCaller("12125550147");
		RecyclerView list = front(activity).findViewById(R.id.recycler_view);
		String rows = texts(list);
		// This caller has no contact, so the header reads New Caller followed by the number. The
		// second check shows that only this caller's messages are listed and not another caller's.
		assertTrue(rows, rows.startsWith("New Caller |") && rows.contains("12125550147"));
		assertTrue(rows, rows.contains("Your car is ready") && rows.contains("problem with the brakes") && !rows.contains("Sara"));
		list.findViewById(R.id.img_icon).performClick();
		idle(0);
		// getNextStartedActivity hands back the intent the click started. The number gains a
		// leading plus in the tel: URI.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+12125550147", call.getDataString());
	}

	@Test
	public void knownCallerShowsTheContactAndOpensIt() {
		// The contact and the READ_CONTACTS grant come before main() builds the activity. That way
		// the inbox row already shows the contact's name in place of the number.
		PhoneContacts.install(new Object[]{7L, "Doctor Cohen", "13105550182"});
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Activity_Main activity = main(0, 5);
		assertTrue(texts(inbox(activity)), texts(inbox(activity)).contains("|Doctor Cohen Hello, this is"));
		tap(inbox(activity), "Doctor Cohen");
		idle(1000);
		assertTrue(texts(front(activity)), texts(front(activity)).contains("Doctor Cohen |"));
		front(activity).findViewById(R.id.fl_img_right).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent points at the contact by the id 7 given to PhoneContacts.install.
		assertEquals("content://com.android.contacts/contacts/7", view.getDataString());
	}

	/** A tap on the header first leaves the contact button working. */
	@Test
	public void unknownCallerCanBeAddedToContacts() {
		Activity_Main activity = openCaller("16175550163");
		tap(front(activity).findViewById(R.id.recycler_view), "New Caller");
		front(activity).findViewById(R.id.fl_img_right).performClick();
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		// The insert carries the number as stored, without the plus that the call intent adds.
		assertEquals("16175550163", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}
}
