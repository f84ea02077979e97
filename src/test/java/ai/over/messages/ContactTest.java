package ai.over.messages;

import static ai.over.messages.InboxTest.click;
import static ai.over.messages.InboxTest.inbox;
import static ai.over.messages.InboxTest.signedIn;
import static ai.over.messages.InboxTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		AppHost.start(0, InboxTest.SEED);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	/** The screen on top of the tabs (contact, player, dialog). */
	static View top(Activity activity) {
		ViewGroup foreground = activity.findViewById(R.id.ForegroundContent);
		return foreground.getChildAt(foreground.getChildCount() - 1);
	}

	static Activity_Main openCaller(String from) {
		Activity_Main activity = signedIn(5);
		click(inbox(activity), from);
		InboxTest.idle(1000);
		return activity;
	}

	@Test
	public void callerListsItsMessagesAndCallsBack() {
		Activity_Main activity = openCaller("12125550147");
		RecyclerView list = top(activity).findViewById(R.id.recycler_view);
		String rows = texts(list);
		assertTrue(rows, rows.startsWith("New Caller |") && rows.contains("12125550147"));
		assertTrue(rows, rows.contains("Your car is ready") && rows.contains("problem with the brakes") && !rows.contains("Sara"));
		list.findViewById(R.id.img_icon).performClick();
		InboxTest.idle(0);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+12125550147", call.getDataString());
	}

	/** The phone's address book, holding one contact. */
	public static class AddressBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor;
			if (uri.getPath().startsWith("/phone_lookup/")) {
				cursor = new MatrixCursor(new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_THUMBNAIL_URI});
				if (uri.getLastPathSegment().equals("13105550182"))
					cursor.addRow(new Object[] {7L, "Doctor Cohen", null});
			} else if (uri.equals(Phone.CONTENT_URI)) {
				cursor = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE, Phone.IS_SUPER_PRIMARY});
				cursor.addRow(new Object[] {"13105550182", Phone.TYPE_WORK, 1});
			} else
				cursor = new MatrixCursor(new String[] {"_id"});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void knownCallerShowsTheContactAndOpensIt() {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Activity_Main activity = signedIn(5);
		assertTrue(texts(inbox(activity)), texts(inbox(activity)).contains("|Doctor Cohen Hello, this is"));
		click(inbox(activity), "Doctor Cohen");
		InboxTest.idle(1000);
		assertTrue(texts(top(activity)), texts(top(activity)).contains("Doctor Cohen |"));
		top(activity).findViewById(R.id.fl_img_right).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://com.android.contacts/contacts/7", view.getDataString());
	}

	@Test
	public void unknownCallerCanBeAddedToContacts() {
		Activity_Main activity = openCaller("16175550163");
		top(activity).findViewById(R.id.fl_img_right).performClick();
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("16175550163", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}
}
