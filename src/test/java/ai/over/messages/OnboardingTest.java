/*
 * Drives onboarding in Robolectric from sign-in to the main screen, one step per test: nickname,
 * phone permission, number entry and country picker, the code typed or received by SMS, call
 * forwarding and contacts permission. Before each test the app host starts against a server seeded
 * with one US virtual number, and the shadow SIM reports a US line. Tests then either walk the
 * screens through the Ui helpers or jump straight to a stage with Ui.at. toCodeScreen, code, type
 * and assertAccountAndCallForwarding are shared by the code and forwarding tests, and pdu builds
 * the raw message that sms broadcasts.
 */
package ai.over.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nu.art.infra.android.ui.widget.SeparatedEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import ai.over.messages.managers.AddressBookContact;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.managers.OnBoardingManager.Stage;
import ai.over.messages.managers.UserDataManager;
import ai.over.messages.managers.UserSettingsManager;
import io.realm.Realm;

/** Onboarding after sign-in, a new user on a US SIM, against the replacement server (no account yet, one US number free). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnboardingTest {

	/**
	 * The SIM line number without its plus sign, which is the form the server files SMS codes and
	 * agent phones under; the app's settings keep it with the plus.
	 */
	static final String PHONE = "12015550177";

	@Before
	public void start() throws Exception {
		// The seed offers a single US virtual number, which the created agent must receive and
		// which each forwarding code dials.
		AppHost.start(0, null).seedMessages(new ByteArrayInputStream("{\"virtualNumbers\":{\"US\":[\"12015550142\"]}}".getBytes()));
		TelephonyManager tm = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
		// The number screen prefills from this SIM country and line number: the national part goes
		// in the field and +1 becomes the code label.
		shadowOf(tm).setSimCountryIso("us");
		shadowOf(tm).setLine1Number("+" + PHONE);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	@Test
	public void nicknameIsKeptAndShownAgainAndEmptyIsRefused() throws Exception {
		// Granted up front, so the step after the nickname is number verification, as asserted
		// below.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity_Main a = Ui.launch();
		Ui.signIn(a);
		// Sign-in completes asynchronously, so the test waits for the nickname controller to reach
		// the top before clicking.
		Ui.await(() -> Ui.top(a).equals("Controller_Nickname"));
		// An empty nickname gets the default error toast and the screen stays put.
		Ui.click(a, R.id.on_boarding_button);
		assertEquals(AppHost.app().getString(R.string.OnBoarding_Error_default), ShadowToast.getTextOfLatestToast());
		assertEquals("Controller_Nickname", Ui.top(a));
		((EditText) Ui.view(a, R.id.input)).setText("Dana");
		Ui.click(a, R.id.on_boarding_button);
		assertEquals("Controller_VerifyNumber", Ui.top(a));
		assertEquals("Dana", Ui.manager(UserSettingsManager.class).getName());
		// Going back reloads the saved name into the field.
		Ui.click(a, R.id.back_btn);
		assertEquals("Controller_Nickname", Ui.top(a));
		assertEquals("Dana", ((EditText) Ui.view(a, R.id.input)).getText().toString());
	}

	@Test
	public void phonePermissionGrantedMovesOn() {
		Activity_Main a = Ui.at(Stage.PhonePermission);
		Ui.click(a, R.id.on_boarding_button);
		Ui.answer(a, true);
		assertEquals("Controller_VerifyNumber", Ui.top(a));
	}

	@Test
	public void phonePermissionRefusedRetriesThenOffersSettings() {
		Activity_Main a = Ui.at(Stage.PhonePermission);
		// While the rationale flag is on, a refusal only toasts the permission error.
		shadowOf(AppHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
		Ui.click(a, R.id.on_boarding_button);
		Ui.answer(a, false);
		assertEquals(AppHost.app().getString(R.string.Error_Call_Permission), ShadowToast.getTextOfLatestToast());
		// With the flag off, which the platform reports once a refusal is final, the second
		// refusal needs no further click and opens the dialog whose positive button leads to the
		// app's settings page.
		shadowOf(AppHost.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
		Ui.answer(a, false);
		assertEquals("ControllerV1_GenericDialog", Ui.top(a));
		assertEquals(AppHost.app().getString(R.string.permissions_calls_message_dialog), ((TextView) Ui.view(a, R.id.GenericDialog_Title)).getText().toString());
		Ui.click(a, R.id.GenericDialog_ButtonPositive);
		Intent settings = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:ai.over.messages", settings.getDataString());
	}

	@Test
	public void phoneNumberIsPrefilledFromSimInvalidRefusedValidAsksForCode() {
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity_Main a = Ui.at(Stage.VerifyNumber);
		EditText phone = Ui.view(a, R.id.phone_number);
		// The field holds the SIM number minus its country code: 12015550177 becomes 2015550177
		// under a (+1) label.
		assertEquals("2015550177", phone.getText().toString());
		assertEquals("(+1)", ((TextView) Ui.view(a, R.id.title5)).getText().toString());
		// Four digits are too short, so next toasts and stays on this screen.
		phone.setText("2015");
		Ui.click(a, R.id.on_boarding_button);
		assertEquals("The number is not Valid", ShadowToast.getTextOfLatestToast());
		assertEquals("Controller_VerifyNumber", Ui.top(a));
		// Dashes and spaces are accepted; the digits match the SIM number, so the server issues a
		// code for PHONE and the stored phone reads +12015550177.
		phone.setText("201-555 0177");
		Ui.click(a, R.id.on_boarding_button);
		assertEquals("ControllerV1_CodeValidation", Ui.top(a));
		// The first wait guards the second, which would throw while no code has been issued; the
		// app must then hold the same code the server sent.
		Ui.await(() -> AppHost.server.smsCode(PHONE) != null);
		Ui.await(() -> AppHost.server.smsCode(PHONE).equals(Ui.manager(UserSettingsManager.class).getValidationCode()));
		assertEquals("+" + PHONE, Ui.manager(UserSettingsManager.class).getPhoneNumber());
	}

	@Test
	public void countryPickerListsFiltersAndSetsTheCode() {
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity_Main a = Ui.at(Stage.VerifyNumber);
		Ui.click(a, R.id.country_code);
		assertEquals("ControllerV1_CountryCodes", Ui.top(a));
		RecyclerView list = Ui.view(a, R.id.recycler_view);
		assertTrue(list.getAdapter().getItemCount() > 200);
		((EditText) Ui.view(a, R.id.search)).setText("ISRA");
		Ui.idle(1000);
		// The search leaves one country, whose row is then clicked to pick it.
		assertEquals(1, list.getAdapter().getItemCount());
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Ui.idle(1000);
		assertEquals("Controller_VerifyNumber", Ui.top(a));
		// Picking returns to the number screen with the label switched to the chosen dialling
		// code.
		assertEquals("(972)", ((TextView) Ui.view(a, R.id.title5)).getText().toString());
	}

	/** From the number screen: a wrong typed code is refused, the right one creates the account with a virtual number. */
	@Test
	public void typedCodeCreatesTheAccountWithAVirtualNumber() {
		Activity_Main a = toCodeScreen();
		// The wrong code is picked so it can never match: if the server sent 0000 the test types
		// 1111, otherwise it types 0000.
		type(a, "0000".equals(code()) ? "1111" : "0000");
		Ui.idle(1000);
		assertEquals("ControllerV1_CodeValidation", Ui.top(a));
		// No agent exists yet, so the wrong code created nothing on the server.
		assertEquals(0, AppHost.server.state().getAsJsonArray("agents").size());
		((SeparatedEditText) Ui.view(a, R.id.separated_text_edit)).clearInput();
		type(a, code());
		assertAccountAndCallForwarding(a);
		assertEquals("Controller_CallForwarding", Ui.top(a));
	}

	/** A verification SMS with a wrong code is refused; the right one creates the account with no error dialog. */
	@Test
	public void verificationSmsCreatesTheAccount() throws Exception {
		Activity_Main a = toCodeScreen();
		// The same wrong-code choice as in the typing test, delivered as an incoming SMS instead.
		sms("0000".equals(code()) ? "1111" : "0000");
		Ui.idle(1000);
		assertEquals("ControllerV1_CodeValidation", Ui.top(a));
		assertEquals(0, AppHost.server.state().getAsJsonArray("agents").size());
		sms(code());
		assertAccountAndCallForwarding(a);
		assertEquals("Controller_CallForwarding", Ui.top(a));
	}

	private static void sms(String code) {
		// Broadcasts the action and extras an incoming 3GPP SMS carries: one PDU from a fixed
		// sender whose body ends in the code.
		AppHost.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp")
			.putExtra("pdus", new Object[] {pdu("+15550001", "Here is your verification code: " + code)}));
	}

	/** Each toggle dials its forwarding code for the virtual number; "all" with all on erases them; none on refuses to go on. */
	@Test
	public void callForwardingTogglesDialTheCodesAndAskForTheWelcomeMessage() {
		Activity_Main a = toCodeScreen();
		type(a, code());
		assertAccountAndCallForwarding(a);
		// The server records one welcome request for the new account before the forwarding screen
		// is used.
		Ui.await(() -> AppHost.server.state().getAsJsonArray("welcomeRequests").size() == 1);
		// With no switch on, next opens a dialog instead of moving on, and its positive button
		// closes it.
		Ui.click(a, R.id.on_boarding_button);
		assertEquals("ControllerV1_GenericDialog", Ui.top(a));
		Ui.click(a, R.id.GenericDialog_ButtonPositive);
		// Granted before the switches, each of which must start an ACTION_CALL activity below.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		int[] switches = {R.id.switch_if_busy, R.id.switch_not_answered, R.id.switch_out_of_reach, R.id.switch_all};
		// Busy, no answer and out of reach each dial their forwarding code carrying the seeded
		// virtual number; all, pressed once the three are on, dials the erase code.
		String[] dialled = {"**67*+12015550142#", "**61*+12015550142#", "**62*+12015550142#", "##004#"};
		for (int i = 0; i < switches.length; i++) {
			Ui.click(a, switches[i]);
			Intent call = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			// The scheme-specific part is the decoded number, so the star and hash signs compare
			// literally.
			assertEquals(dialled[i], call.getData().getSchemeSpecificPart());
		}
		// After one more toggle of the busy switch, next moves on to the contacts permission
		// screen.
		Ui.click(a, R.id.switch_if_busy);
		Ui.click(a, R.id.on_boarding_button);
		assertEquals("Controller_ContactPermission", Ui.top(a));
	}

	@Test
	public void contactsPermissionSyncsContactsAndReachesMain() {
		// Registers a contacts provider holding one contact, id 7, with a single number, before
		// the app reads contacts.
		PhoneContacts.install(new Object[]{7L, "Ann Lee", "+12125550147"});
		Ui.signedIn();
		Activity_Main a = Ui.at(Stage.ContactPermission);
		Ui.click(a, R.id.on_boarding_button);
		Ui.answer(a, true);
		assertEquals("Controller_MainScreen", Ui.top(a));
		assertEquals(Stage.Main, Ui.manager(OnBoardingManager.class).getCurrentStage());
		// Contacts reach Realm asynchronously after the grant, so the test waits before reading
		// the name.
		Ui.await(() -> Realm.getDefaultInstance().where(AddressBookContact.class).findFirst() != null);
		assertEquals("Ann Lee", Realm.getDefaultInstance().where(AddressBookContact.class).findFirst().getName());
	}

	/**
	 * Leaves a signed-in user named Dana on the code screen once the app holds the code the server
	 * sent to PHONE; the name is set here because the created agent's name is checked against it.
	 */
	private static Activity_Main toCodeScreen() {
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Ui.signedIn();
		Ui.manager(UserSettingsManager.class).setName("Dana");
		Activity_Main a = Ui.at(Stage.VerifyNumber);
		Ui.click(a, R.id.on_boarding_button);
		// Both checks share one await with the null test first, so equals is never called on a
		// code not yet issued.
		Ui.await(() -> AppHost.server.smsCode(PHONE) != null && AppHost.server.smsCode(PHONE).equals(Ui.manager(UserSettingsManager.class).getValidationCode()));
		return a;
	}

	private static String code() {
		// Null until the server has issued a code for PHONE.
		return AppHost.server.smsCode(PHONE);
	}

	private static void type(Activity_Main a, String code) {
		// Each cell of the code input is found by a view id equal to its position and gets one
		// character: 1234 puts 1, 2, 3 and 4 into cells 0 to 3.
		SeparatedEditText cells = Ui.view(a, R.id.separated_text_edit);
		for (int i = 0; i < code.length(); i++)
			((EditText) cells.findViewById(i)).setText(code.substring(i, i + 1));
	}

	private static void assertAccountAndCallForwarding(Activity_Main a) {
		// The three effects of a good code land asynchronously and are awaited together: stage
		// CallForwarding, exactly one agent on the server, and the seeded virtual number on the
		// user's company.
		Ui.await(() -> Ui.manager(OnBoardingManager.class).getCurrentStage() == Stage.CallForwarding && AppHost.server.state().getAsJsonArray("agents").size() == 1
			&& "12015550142".equals(Ui.manager(UserDataManager.class).getUserCompany().getVirtualNumber()));
		assertTrue(Ui.stack(a).contains("Controller_CallForwarding"));
		// The single agent must carry the nickname, the plus-less phone and the seeded number.
		JsonObject agent = AppHost.server.state().getAsJsonArray("agents").get(0).getAsJsonObject();
		assertEquals("Dana", agent.get("name").getAsString());
		assertEquals(PHONE, agent.get("phone").getAsString());
		assertEquals("12015550142", agent.get("virtualNumber").getAsString());
	}

	/** An SMS-DELIVER PDU in UCS-2, as the radio hands it over. */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The sender is written as its digit count, then as digit pairs with nibbles swapped,
		// padded with F when the count is odd: 15550001 has 8 digits and starts with 0x51, while a
		// 7-digit 1555000 would end in 0xF0.
		String digits = from.replace("+", ""), padded = digits.length() % 2 == 1 ? digits + "F" : digits;
		// A zero service-centre length, then the first octet of an SMS-DELIVER.
		o.write(0);
		o.write(4);
		o.write(digits.length());
		// Type of address for international numbering, matching the plus removed from the sender.
		o.write(0x91);
		for (int i = 0; i < padded.length(); i += 2)
			o.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		// Protocol identifier 0, then data coding 8, which declares the UCS-2 body written below.
		o.write(0);
		o.write(8);
		// Seven identical octets fill the service-centre timestamp.
		for (int i = 0; i < 7; i++)
			o.write(0x11);
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The length is one octet counting bytes, two for each UTF-16BE character, so the body
		// must stay within 127 characters.
		o.write(text.length);
		o.write(text, 0, text.length);
		return o.toByteArray();
	}
}
