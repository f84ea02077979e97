/*
 * Covers launch routing, web sign-in and token handling against the replacement server, which
 * holds a seeded account whose agent has a virtual number. Tests launch Activity_Main through Ui
 * helpers and name the current screen by the class of its top controller. Where a launch lands
 * depends on the stored onboarding stage and on whether a token is present. After sign-in, the
 * loaded account moves the stage to Nickname unless a later stage is already stored. The web
 * sign-in is simulated by passing redirect URLs to the WebView client instead of loading pages.
 */
package ai.over.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;
import java.io.File;

import ai.over.messages.managers.OAuthManager;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.managers.OnBoardingManager.Stage;
import ai.over.messages.managers.UserDataManager;
import ai.over.messages.network.entities.Company;

/** Start, routing and sign-in, against the replacement server holding the seeded account (agent with a virtual number). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignInTest {

	@Before
	public void start() throws Exception {
		AppHost.start(0, new File("stubs/server/seed-messages.json"));
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	@Test
	public void newInstallShowsSignInAndAStoredStageWithTokenResumes() {
		assertEquals("Controller_SignIn", Ui.top(Ui.launch()));
		Ui.signedIn();
		Ui.manager(OnBoardingManager.class).setCurrentStage(Stage.Main);
		assertEquals("Controller_MainScreen", Ui.top(Ui.launch()));
		// The test ends only once the server holds messages and the account has been loaded for
		// the resumed main screen.
		Ui.await(() -> AppHost.server.state().getAsJsonArray("messages").size() > 0 && Ui.manager(UserDataManager.class).getUserCompany() != null);
	}

	/** A launch mid-onboarding starts it over: the sign-in, then, with a token, the nickname once the account is loaded. */
	@Test
	public void launchMidOnboardingStartsOver() {
		Ui.manager(OnBoardingManager.class).setCurrentStage(Stage.VerifyNumber);
		// With no token, a stored stage in the middle of onboarding is reset to SignIn.
		assertEquals("Controller_SignIn", Ui.top(Ui.launch()));
		assertEquals(Stage.SignIn, Ui.manager(OnBoardingManager.class).getCurrentStage());
		Ui.signedIn();
		Ui.manager(OnBoardingManager.class).setCurrentStage(Stage.CallForwarding);
		Activity_Main a = Ui.launch();
		// With a token, a stored CallForwarding stage still starts over, and the launch lands on
		// Nickname once the account loads.
		Ui.await(() -> Ui.top(a).equals("Controller_Nickname"));
		assertEquals(Stage.Nickname, Ui.manager(OnBoardingManager.class).getCurrentStage());
	}

	@Test
	public void signInPageRedirectKeepsTokensLoadsAccountAndRoutes() throws Exception {
		Activity_Main a = Ui.launch();
		Ui.click(a, R.id.on_boarding_button);
		assertEquals("Controller_Register", Ui.top(a));
		WebView web = Ui.view(a, R.id.webview);
		assertEquals(Ui.manager(OnBoardingManager.class).getSignInLink(), shadowOf(web).getLastLoadedUrl());
		// The sign-in page is the replacement server's authorize endpoint.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppHost.server.baseUrl() + "connect/authorize?"));
		// Instead of real navigation, onPageStarted is given the URL that Ui.browse produces from
		// the loaded link.
		shadowOf(web).getWebViewClient().onPageStarted(web, Ui.browse(shadowOf(web).getLastLoadedUrl()), null);
		Ui.await(() -> Ui.top(a).equals("Controller_Nickname"));
		assertEquals(Stage.Nickname, Ui.manager(OnBoardingManager.class).getCurrentStage());
		assertNotNull(Ui.manager(OAuthManager.class).getAccessToken());
		Company company = Ui.manager(UserDataManager.class).getUserCompany();
		assertEquals("12015550123", company.getVirtualNumber());
	}

	@Test
	public void accountWithoutANumberGetsOneAtSignInAndGoesOn() throws Exception {
		// Reseeds the agent as having no number, so the number seen after sign-in is the one the
		// server hands out as its candidate.
		AppHost.server.seedMessages(new ByteArrayInputStream("{\"agent\":{\"virtualNumber\":\"\"}}".getBytes()));
		Activity_Main a = Ui.launch();
		Ui.signIn(a);
		Ui.await(() -> Ui.top(a).equals("Controller_Nickname"));
		assertEquals("12015550142", Ui.manager(UserDataManager.class).getUserCompany().getVirtualNumber());
	}

	@Test
	public void loginLinkOpensTheSignInPage() {
		// A view intent for the app's redirect host, with the login query and a browser named as
		// the sender.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("app://redirect.example?openAppLogin")).putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.browser");
		Activity_Main a = Ui.launch(link);
		assertEquals("Controller_Register", Ui.top(a));
		String url = shadowOf((WebView) Ui.view(a, R.id.webview)).getLastLoadedUrl();
		assertEquals(Ui.manager(OnBoardingManager.class).getLoginLink(), url);
		// The login link differs from the sign-in link by asking the server to force a login
		// prompt.
		assertTrue(url.contains("prompt=login"));
	}

	@Test
	public void refusedCodeReturnsToSignIn() {
		Activity_Main a = Ui.launch();
		Ui.click(a, R.id.on_boarding_button);
		WebView web = Ui.view(a, R.id.webview);
		// A code the server never issued: the exchange fails, no token is kept, and the app goes
		// back to the sign-in screen.
		shadowOf(web).getWebViewClient().onPageStarted(web, OAuthManager.RedirectUri + "#code=forged", null);
		Ui.await(() -> Ui.top(a).equals("Controller_SignIn"));
		assertNull(Ui.manager(OAuthManager.class).getAccessToken());
		assertEquals(Stage.SignIn, Ui.manager(OnBoardingManager.class).getCurrentStage());
	}

	@Test
	public void expiredTokenIsRefreshedAtTheServer() {
		Ui.signedIn();
		OAuthManager oauth = Ui.manager(OAuthManager.class);
		String first = oauth.getAccessToken();
		// Overwriting the stored expiry with 1 makes the token count as expired: getAccessToken
		// returns null at once, and a refresh later yields a different token.
		AppHost.app().getSharedPreferences("infra_preferences", Context.MODE_PRIVATE).edit().putString("oauth_expires_at", "1").commit();
		assertNull(oauth.getAccessToken());
		Ui.await(() -> oauth.getAccessToken() != null);
		assertNotEquals(first, oauth.getAccessToken());
	}

	/** The account decides the stage: after sign-in it goes on to the nickname, later stages stay, Main stays Main. */
	@Test
	public void accountRoutesTheStage() {
		Ui.launch();
		Ui.account();
		Company company = Ui.manager(UserDataManager.class).getUserCompany();
		OnBoardingManager onBoarding = Ui.manager(OnBoardingManager.class);
		// Each pair gives a stored stage and the stage expected once the account data arrives.
		Stage[][] routes = {{Stage.Web_Login, Stage.Nickname}, {Stage.VerifyNumber, Stage.Nickname}, {Stage.CallForwarding, Stage.CallForwarding},
			{Stage.ContactPermission, Stage.ContactPermission}, {Stage.Main, Stage.Main}};
		for (Stage[] route : routes) {
			onBoarding.setCurrentStage(route[0]);
			Ui.manager(UserDataManager.class).updateCompanyData(company);
			Ui.idle(1000);
			assertEquals(route[0] + " -> ", route[1], onBoarding.getCurrentStage());
		}
		onBoarding.setCurrentStage(Stage.Web_Login);
		// A null company from Web_Login still moves the stage on to Nickname.
		Ui.manager(UserDataManager.class).updateCompanyData(null);
		Ui.idle(1000);
		assertEquals(Stage.Nickname, onBoarding.getCurrentStage());
	}
}
