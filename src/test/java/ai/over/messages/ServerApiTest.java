/*
 * Calls the app's Retrofit interfaces, as RetrofitManager builds them, against the replacement
 * server started in start, with no UI involved. signIn gets a one-time code from the server,
 * trades it for an access token, and checks that trading the same code again fails with 400, so
 * each test runs with a fresh token. status turns a call into an HTTP code: 200 when the call
 * returns, or the code of a Retrofit HttpException. One test creates, numbers and deletes an
 * account for a new user. The other reads and updates the seeded user's messages and checks that a
 * second user gets 404 for them.
 */
package ai.over.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nu.art.infra.android.core.infraApi.InfraApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import ai.over.messages.managers.OAuthManager;
import ai.over.messages.managers.RetrofitManager;
import ai.over.messages.network.IdentityApi;
import ai.over.messages.network.MetaDataApi;
import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.CallLogsResponse;
import ai.over.messages.network.entities.Company;
import ai.over.messages.network.entities.MetaData;
import ai.over.messages.network.entities.MetaDataCompany;
import ai.over.messages.network.entities.Messages;
import ai.over.messages.network.entities.UpdateCompanyRequest;
import retrofit2.HttpException;

/** The app's Retrofit interfaces, as RetrofitManager builds them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServerApiTest {

	private static final String SCOPE = "callscreening.over.ai";

	private RetrofitManager retrofit;

	@Before
	public void start() throws Exception {
		AppHost.start(0, new File("stubs/server/seed-messages.json"));
		// The application is obtained before the manager lookup below.
		AppHost.app();
		retrofit = InfraApi.getInstance().getManager(RetrofitManager.class);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	/**
	 * Like Runnable, but it may throw, so checked exceptions from execute and blockingFirst pass
	 * through status.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * 200 stands for any call that completes, not the real response code; any exception that is
	 * not an HttpException propagates and fails the test.
	 */
	private static int status(Call call) throws Exception {
		try {
			call.run();
			return 200;
		} catch (HttpException e) {
			return e.code();
		}
	}

	private <T> T api(Class<T> type) {
		// The proxy is built from the Retrofit that with returns for that interface type.
		return retrofit.with(type).create(type);
	}

	private String signIn(String login) throws Exception {
		String code = AppHost.server.issueCode(login);
		IdentityApi identity = api(IdentityApi.class);
		String token = identity.getAccessToken(code, "authorization_code", OAuthManager.RedirectUri, OAuthManager.ClientId, OAuthManager.ClientSecret)
				.blockingFirst().getAccessToken();
		// The code is single-use, so a second exchange of the same code must be refused with 400.
		assertEquals(400, status(() -> identity.getAccessToken(code, "authorization_code", OAuthManager.RedirectUri, OAuthManager.ClientId,
				OAuthManager.ClientSecret).blockingFirst()));
		return token;
	}

	@Test
	public void newUserSignsInAndCreatesAnAccount() throws Exception {
		String token = signIn("noa@example.com");
		// The new user stores metadata first and starts with no companies.
		assertTrue(api(MetaDataApi.class).addMetaData(token, new MetaData()).execute().isSuccessful());
		OverAiApi api = api(OverAiApi.class);
		assertEquals(0, api.getComapnies(token, SCOPE).blockingFirst().getResults().length);

		MetaDataCompany body = new MetaDataCompany();
		body.setName("Noa");
		body.setCountry("US");
		body.setPhone("12015550111");
		Company created = api.createCompany(token, body).execute().body();
		assertEquals("12015550111", created.getPhone());
		// A country the server knows yields a new number; the unknown country below yields 404
		// instead.
		String number = api.getNewVirtualNumber(token, "US").blockingFirst().virtualNumber;
		assertTrue(api.updateNumber(token, created.getId(), number).execute().isSuccessful());
		Company[] companies = api.getComapnies(token, SCOPE).blockingFirst().getResults();
		assertEquals(1, companies.length);
		assertEquals(number, companies[0].getVirtualNumber());
		// Deleting the company leaves the list empty again.
		assertTrue(api.deleteCompany(token, created.getId(), new UpdateCompanyRequest()).execute().isSuccessful());
		assertEquals(0, api.getComapnies(token, SCOPE).blockingFirst().getResults().length);

		assertEquals(404, status(() -> api.getNewVirtualNumber(token, "ZZ").blockingFirst()));
		assertEquals(404, status(() -> api.getCompany(token, "a-unknown").blockingFirst()));
		// A bearer value that the server did not issue is refused with 401.
		assertEquals(401, status(() -> api.getComapnies("Bearer wrong", SCOPE).blockingFirst()));
	}

	@Test
	public void returningUserFetchesSearchesAndUpdatesMessages() throws Exception {
		String token = signIn("user@example.com");
		OverAiApi api = api(OverAiApi.class);
		String agent = api.getComapnies(token, SCOPE).blockingFirst().getResults()[0].getId();

		// The default zone becomes UTC+2, so the expected last activity is the message time plus
		// two hours at hundredths precision: a message at 10:00:00 UTC is expected as 12:00:00.00.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		CallLogsResponse[] logs = api.getCallLogs(token, agent, "All").blockingFirst();
		// The seeded user has four call logs, and the first caller has two messages, with the
		// newest first.
		assertEquals(4, logs.length);
		assertEquals("12125550147", logs[0].getCaller());
		assertEquals(2, logs[0].getMessages().size());
		// The last activity is the newest message's date, given in UTC and read in the device zone.
		assertEquals(LocalDateTime.parse(logs[0].getMessages().get(0).getDate()).plusHours(2)
				.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SS")), logs[0].getLastActivity());

		Messages[] found = api.searchTranscript(token, agent, "dinner tomorrow").blockingFirst();
		// The phrase matches exactly one seeded message, which starts as not heard.
		assertEquals(1, found.length);
		assertEquals(false, found[0].isHeard());
		found[0].setHeard(true);
		// The flag is changed on the local copy, and the server's answer to the update has to show
		// it as heard.
		assertEquals(true, api.updateMsg(token, found[0]).blockingFirst().isHeard());
		assertEquals(0, api.searchTranscript(token, agent, "nothing like this").blockingFirst().length);

		String other = signIn("noa@example.com");
		// A second account asking for this agent's logs gets 404 rather than the data.
		assertEquals(404, status(() -> api.getCallLogs(other, agent, "All").blockingFirst()));
	}
}
