package ai.over.messages;

import static ai.over.messages.InboxTest.click;
import static ai.over.messages.InboxTest.inbox;
import static ai.over.messages.InboxTest.signedIn;
import static ai.over.messages.InboxTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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

	@Test
	public void unknownCallerCanBeAddedToContacts() {
		Activity_Main activity = openCaller("16175550163");
		top(activity).findViewById(R.id.fl_img_right).performClick();
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("16175550163", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}
}
