package ai.over.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.nu.art.infra.android.ui.widget.SeparatedEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ai.over.messages.managers.OAuthManager;
import ai.over.messages.managers.OnBoardingManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnboardingTest {

	@Before
	public void start() throws Exception {
		AppHost.start(0, null).seedMessages(new ByteArrayInputStream("{\"virtualNumbers\":{\"US\":[\"12015550142\"]}}".getBytes()));
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	/** The browser's part: loads the page, submits the form, and returns where the page redirects. */
	static String browse(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertTrue(new String(c.getInputStream().readAllBytes()).contains("<form"));
		c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write("email=user%40example.com&password=secret".getBytes());
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	static String top(Activity_Main a) {
		return Ui.top(a).getClass().getSimpleName();
	}

	@Test
	public void walkThrough() throws Exception {
		TelephonyManager tm = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("us");
		shadowOf(tm).setLine1Number("+12015550177");
		Activity_Main a = Ui.launch(new Intent(Intent.ACTION_MAIN));
		assertEquals("Controller_SignIn", top(a));
		Ui.click(a, R.id.on_boarding_button);
		assertEquals("Controller_Register", top(a));
		WebView web = Ui.view(a, R.id.webview);
		String location = browse(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
		Ui.await(() -> top(a).equals("Controller_Nickname"));
		assertNotNull(Ui.manager(OAuthManager.class).getAccessToken());

		EditText name = Ui.view(a, R.id.input);
		name.setText("Dana");
		Ui.click(a, R.id.on_boarding_button);
		System.out.println("after nickname: " + top(a));
		assertEquals("Controller_PhonePermission", top(a));
		Ui.click(a, R.id.on_boarding_button);
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		System.out.println("asked " + asked[0]);
		shadowOf(AppHost.app()).grantPermissions(asked);
		a.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		Ui.idle();
		assertEquals("Controller_VerifyNumber", top(a));
		EditText phone = Ui.view(a, R.id.phone_number);
		System.out.println("phone " + phone.getText() + " label " + ((android.widget.TextView) Ui.view(a, R.id.title5)).getText());
		Ui.click(a, R.id.on_boarding_button);
		Ui.await(() -> AppHost.server.smsCode("12015550177") != null);
		assertEquals("ControllerV1_CodeValidation", top(a));
		String code = AppHost.server.smsCode("12015550177");
		SeparatedEditText cells = Ui.view(a, R.id.separated_text_edit);
		Ui.await(() -> code.equals(Ui.manager(ai.over.messages.managers.UserSettingsManager.class).getValidationCode()));
		for (int i = 0; i < code.length(); i++)
			((EditText) cells.findViewById(i)).setText(code.substring(i, i + 1));
		Ui.await(() -> top(a).equals("Controller_CallForwarding"));
		System.out.println("state " + AppHost.server.state());
		Ui.await(() -> AppHost.server.state().getAsJsonArray("welcomeRequests").size() > 0);
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
		Ui.click(a, R.id.switch_if_busy);
		Intent dial = shadowOf(a).getNextStartedActivity();
		System.out.println("dial " + dial);
		Ui.click(a, R.id.on_boarding_button);
		System.out.println("after cf: " + top(a) + " stage " + Ui.manager(OnBoardingManager.class).getCurrentStage());
	}
}
