/*
 * Tests the settings screen against the replacement server, with the call permission granted and a
 * US SIM country set. Call forwarding is checked through the intents the activity starts. dialed
 * empties Robolectric's queue of started activities and keeps only the call intents. A test calls
 * it once to throw away earlier intents, then again to get the codes its own taps dialled.
 * forwardAll and the settings field preset the three forwarding flags in UserSettingsManager
 * before a screen opens, and checked reads the matching checkbox, so stored and shown state can be
 * compared. Other tests cover the feedback and share intents, changing the virtual number, logout
 * with cancel or confirm, and a hidden environment picker.
 */
package ai.over.messages;

import static ai.over.messages.Ui.manager;
import static ai.over.messages.Ui.tap;
import static ai.over.messages.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ai.over.messages.managers.EnvironmentsAppManager;
import ai.over.messages.managers.OAuthManager;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.managers.UserDataManager;
import ai.over.messages.managers.UserSearchManager;
import ai.over.messages.managers.UserSettingsManager;
import ai.over.messages.network.IdentityApi;
import ai.over.messages.network.MetaDataApi;
import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.Messages;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1200dp")
public class SettingsTest {

	Activity_Main activity;
	UserSettingsManager settings;

	@Before
	public void start() throws Exception {
		AppHost.start(0, new File("stubs/server/seed-messages.json"));
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Gives the SIM a US country; under it, the expected codes carry the virtual number with a
		// leading plus.
		shadowOf((TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		settings = manager(UserSettingsManager.class);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	private Intent started() {
		// Each call takes one intent off the queue and returns null once it is empty.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The MMI codes dialled since the last call. */
	private List<String> dialed() {
		List<String> codes = new ArrayList<>();
		for (Intent intent; (intent = started()) != null; )
			if (Intent.ACTION_CALL.equals(intent.getAction()))
				codes.add(0, intent.getData().getSchemeSpecificPart());
		return codes;
	}

	private void forwardAll(boolean on) {
		settings.setIsBusy(on);
		settings.setIsNotAnswered(on);
		settings.setIsOutOfReach(on);
	}

	private boolean checked(String row) {
		// Finds the row by its label text, then the first CheckBox inside it.
		return ((CheckBox) Ui.find(Ui.row(activity.getWindow().getDecorView(), row), CheckBox.class::isInstance)).isChecked();
	}

	private void openTelephony() {
		activity = Ui.main(2, 5);
		tap(activity, "United States Number");
		// The busy row's label appearing shows that the telephony screen has loaded its rows.
		AppHost.waitFor(() -> text(activity, "If busy") != null);
	}

	@Test
	public void feedbackMailsSupportAndShareOffersTheAppText() {
		activity = Ui.main(2, 5);
		tap(activity, "Send feedback");
		// The started intent carries the mail intent in its EXTRA_INTENT extra, so that inner
		// intent is the one checked.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto: support@mail.example", mail.getDataString());
		tap(activity, "Share");
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the string resource, then the store link, then two newlines.
		assertEquals(activity.getString(R.string.share_app_text) + "https://play.google.com/store/apps/details?id=com.example.app\n\n",
			share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void telephonySettingsShowTheVirtualNumberAndForwardingStates() {
		settings.setIsNotAnswered(true);
		openTelephony();
		// The number shown is the seeded account's virtual number.
		assertEquals("12015550123", ((TextView) activity.findViewById(R.id.number)).getText().toString());
		assertNotNull(text(activity, "Active"));
		assertFalse(checked("If busy"));
		// Only the flag preset before opening shows as checked, so the checkboxes mirror the
		// stored settings.
		assertTrue(checked("If not answered"));
		assertFalse(checked("If out of reach"));
	}

	@Test
	public void eachToggleDialsItsForwardingCode() {
		openTelephony();
		// Discards any intents started while opening the screen.
		dialed();
		tap(activity, "If busy");
		tap(activity, "If not answered");
		tap(activity, "If out of reach");
		tap(activity, "If busy");
		// Four taps give four codes in tap order: one code each that turns on busy, not-answered
		// and out-of-reach forwarding to the virtual number, and then, for the second busy tap, a
		// code without a number that turns busy off.
		assertEquals(Arrays.asList("**67*+12015550123#", "**61*+12015550123#", "**62*+12015550123#", "##67#"), dialed());
		assertFalse(checked("If busy"));
		assertTrue(checked("If not answered") && checked("If out of reach"));
	}

	@Test
	public void refusedCallPermissionDialsNothingAndLeavesTheOptionOff() {
		shadowOf(AppHost.app()).denyPermissions(Manifest.permission.CALL_PHONE);
		// Refuses the permission but allows a rationale, so the app shows its own prompt, which
		// Ui.answer then declines.
		shadowOf(AppHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
		openTelephony();
		dialed();
		tap(activity, "If busy");
		Ui.answer(activity, false);
		assertFalse(settings.getIsBusy());
		assertFalse(checked("If busy"));
		// Nothing is dialled and the busy flag stays off, both in storage and on screen.
		assertTrue(dialed().isEmpty());
	}

	@Test
	public void changingTheVirtualNumberAppliesTheServersCandidate() {
		forwardAll(true);
		openTelephony();
		dialed();
		// The update control must have a laid-out size, because a zero-size view could not be
		// tapped on a device.
		assertTrue(activity.findViewById(R.id.fl_update).getWidth() > 0 && activity.findViewById(R.id.fl_update).getHeight() > 0);
		activity.findViewById(R.id.fl_update).performClick();
		// The replacement server hands out its candidate number, and the screen, the local company
		// and the server state must all show it.
		AppHost.waitFor(() -> "12015550142".equals(((TextView) activity.findViewById(R.id.number)).getText().toString()));
		assertEquals("12015550142", manager(UserDataManager.class).getUserCompany().getVirtualNumber());
		assertEquals("12015550142", AppHost.server.state().getAsJsonArray("agents").get(0).getAsJsonObject().get("virtualNumber").getAsString());
		// With all three flags on, a change of number dials a single code that points forwarding
		// at the new number, not three separate codes.
		assertEquals(Collections.singletonList("**004*+12015550142#"), dialed());
		assertEquals("Virtual number have been update", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutAsksFirstAndCancelKeepsEverything() {
		forwardAll(true);
		activity = Ui.main(2, 5);
		dialed();
		tap(activity, "Log out");
		// The negative button dismisses the logout dialog.
		activity.findViewById(R.id.GenericDialog_ButtonNegative).performClick();
		AppHost.waitFor(() -> true);
		// Cancelling dials nothing and keeps the token, company, stage, flags and activity.
		assertTrue(dialed().isEmpty());
		assertNotNull(manager(OAuthManager.class).getToken());
		assertNotNull(manager(UserDataManager.class).getUserCompany());
		assertEquals(OnBoardingManager.Stage.Main, manager(OnBoardingManager.class).getCurrentStage());
		assertTrue(settings.getIsBusy() && settings.getIsNotAnswered() && settings.getIsOutOfReach());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void logoutTurnsForwardingOffClearsTheUserAndReturnsToSignIn() {
		forwardAll(true);
		activity = Ui.main(2, 5);
		// A recent search and stored messages give logout local data to wipe, which the asserts
		// below check.
		manager(UserSearchManager.class).addRecentlySearch("brakes");
		AppHost.waitFor(() -> Realm.getDefaultInstance().where(Messages.class).count() > 0);
		dialed();
		tap(activity, "Log out");
		activity.findViewById(R.id.GenericDialog_ButtonPositive).performClick();
		AppHost.waitFor(() -> activity.isFinishing());
		List<String> codes = new ArrayList<>();
		Intent restart = null;
		// Call intents give the dialled codes, and any other intent is taken as the relaunch.
		for (Intent intent; (intent = started()) != null; )
			if (Intent.ACTION_CALL.equals(intent.getAction()))
				codes.add(intent.getData().getSchemeSpecificPart());
			else
				restart = intent;
		// A single code turns off all forwarding, even though all three flags were on.
		assertEquals(Collections.singletonList("##004#"), codes);
		assertEquals(Activity_Main.class.getName(), restart.getComponent().getClassName());
		// The relaunch clears the task, so the sign-in starts without the old main screen behind
		// it.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(settings.getIsBusy() || settings.getIsNotAnswered() || settings.getIsOutOfReach());
		assertNull(manager(OAuthManager.class).getToken());
		assertNull(settings.getName());
		assertNull(manager(UserDataManager.class).getUserCompany());
		assertEquals(0, Realm.getDefaultInstance().where(Messages.class).count());
		assertTrue(manager(UserSearchManager.class).getRecentlySearches().isEmpty());
		// Logout also clears the flags, token, name, company, stored messages and recent searches,
		// and sets the stage back to SignIn.
		assertEquals(OnBoardingManager.Stage.SignIn, manager(OnBoardingManager.class).getCurrentStage());
	}

	@Test
	public void hiddenEnvironmentSwitchKeepsTheChosenEnvironment() {
		activity = Ui.launch();
		View label = activity.findViewById(R.id.environement_select);
		// Ten taps must not open the picker; the eleventh does.
		for (int i = 0; i < 10; i++)
			label.performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		label.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("DEV", "QA", "STAGING", "PRODUCTION"), Arrays.asList(shadowOf(dialog).getItems()));
		// Picking the second item, QA, switches all four API environments together.
		shadowOf(dialog).clickOnItem(1);
		EnvironmentsAppManager environments = manager(EnvironmentsAppManager.class);
		assertEquals(IdentityApi.Environement.QA, environments.getIdentityEnvironement());
		assertEquals(OverAiApi.Environement.QA, environments.getOverAiEnvironement());
		assertEquals(OverAiApi.TelephonyEnvironement.QA, environments.getOverAiTelephonyEnvironement());
		assertEquals(MetaDataApi.Environement_Meta.QA, environments.getMetaEnvironement());
	}
}
