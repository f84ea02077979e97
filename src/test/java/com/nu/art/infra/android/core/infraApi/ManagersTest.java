/*
 * Exercises the infrastructure managers and the app's managers inside Robolectric, each test
 * against a stub server with no seed file that the teardown stops. Managers are looked up from the
 * InfraApi singleton. newRun clears that singleton by reflection and calls the application's
 * onCreate again, so a test can see what a second start in the same process rebuilds and what it
 * reads back from storage. The tests cover preferences and environments, crash reports, task
 * broadcasts, contact lookup, recent searches, the post-create hook, starting activities and
 * services, permission requests, log sending and the headset module.
 */
package com.nu.art.infra.android.core.infraApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.nu.art.infra.android.core.logger.LogManager;
import com.nu.art.infra.android.core.utils.ApplicationService;
import com.nu.art.infra.android.managers.RuntimePermissionManager;
import com.nu.art.infra.android.managers.bluetooth.BluetoothModule;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;
import com.nu.art.infra.android.managers.threads.ThreadsManager;
import com.nu.art.infra.android.managers.tasks.Task;
import com.nu.art.infra.android.managers.tasks.TasksReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ai.over.messages.Activity_Main;
import ai.over.messages.AppHost;
import ai.over.messages.MessagesCertificate;
import ai.over.messages.PhoneContacts;
import ai.over.messages.managers.EnvironmentsAppManager;
import ai.over.messages.managers.RetrofitManager;
import ai.over.messages.managers.UserSearchManager;
import ai.over.messages.managers.contacts.ContactsManager;
import ai.over.messages.network.IdentityApi;
import ai.over.messages.network.MetaDataApi;
import ai.over.messages.network.OverAiApi;
import ai.over.messages.settings.UserRecentlySearches;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManagersTest {

	@Before
	public void start() throws Exception {
		AppHost.start(0, null);
	}

	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	/**
	 * Reads from whichever InfraApi instance is current, so after newRun it returns the rebuilt
	 * managers.
	 */
	private static <T extends BaseManager> T get(Class<T> type) {
		return InfraApi.getInstance().getManager(type);
	}

	/** The app starts again in the same process, as after a crash or a kill. */
	private static void newRun(Application app) throws Exception {
		// Clearing the static singleton makes onCreate build the framework and its managers again,
		// so anything that survives must come from storage.
		Field instance = InfraApi.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app.onCreate();
	}

	@Test
	public void preferencesSurviveANewRun() throws Exception {
		Application app = AppHost.app();
		PreferencesManager preferences = get(PreferencesManager.class);
		// A preference never set returns its default.
		assertEquals("none", preferences.new StringPreference("name", "none").get());
		preferences.new StringPreference("name", "none").set("Dana");
		preferences.new BooleanPreference("flag", false).set(true);
		// The metadata environment is pointed at a test URL before it is applied, and the client
		// built for that API picks the URL up at once.
		MetaDataApi.Environement_Meta.QA.setUrl("http://meta-qa.example/");
		get(EnvironmentsAppManager.class).rest(IdentityApi.Environement.QA, OverAiApi.Environement.QA,
				OverAiApi.TelephonyEnvironement.QA, MetaDataApi.Environement_Meta.QA);
		assertEquals("http://meta-qa.example/", get(RetrofitManager.class).with(MetaDataApi.class).baseUrl().toString());

		newRun(app);
		PreferencesManager again = get(PreferencesManager.class);
		// A new manager object is built, yet the values written before are read back, as are the
		// chosen environments.
		assertNotSame(preferences, again);
		assertEquals("Dana", again.new StringPreference("name", "none").get());
		assertTrue(again.new BooleanPreference("flag", false).get());
		assertEquals(OverAiApi.Environement.QA, get(EnvironmentsAppManager.class).getOverAiEnvironement());
		assertEquals(MetaDataApi.Environement_Meta.QA, get(EnvironmentsAppManager.class).getMetaEnvironement());
	}

	@Test
	public void crashIsSavedAndSentUntilAccepted() throws Exception {
		Application app = AppHost.app();
		// The uncaught exception reaches the process's default handler, which writes the crash
		// file checked below.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "worker");
		worker.start();
		// The join is bounded at ten seconds, so a handler that blocks fails the next assertion
		// instead of hanging the test.
		worker.join(10000);
		assertFalse("crash handler hangs", worker.isAlive());
		File[] crashes = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, crashes.length);
		String report = new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8);
		// The report holds the exception message and the thread name in quotes.
		assertTrue(report.contains("boom") && report.contains("\"worker\""));

		// The next run sends it to the report URL of the setting; while the server can't be reached it is kept.
		int port = Integer.parseInt(AppHost.server.baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
		AppHost.server.stop();
		newRun(app);
		// The failed send shows only in the log, and the file must still exist afterwards.
		AppHost.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Failed to send crash report")));
		assertTrue(crashes[0].exists());
		// With a new server on the same port, a third run sends the report, deletes the file, and
		// the server stores the report text unchanged.
		AppHost.server = StubServer.start(port);
		newRun(app);
		AppHost.waitFor(() -> !crashes[0].exists());
		assertEquals(report, AppHost.server.state().getAsJsonArray("crashReports").get(0).getAsString());
	}

	public static class Reminder
			extends Task<String> {

		/**
		 * Volatile because the task may run on a thread other than the test's, and the test polls
		 * this field.
		 */
		static volatile String ran;

		public Reminder() {
			super(String.class);
		}

		@Override
		protected void execute(String data) {
			ran = data;
		}
	}

	@Test
	public void taskRunsWhenItsBroadcastArrives() {
		Application app = AppHost.app();
		// The payload is JSON, hence the inner quotes. The receiver gets only the class name, so
		// it must build the task through its public no-argument constructor.
		new TasksReceiver().onReceive(app, new Intent(app, TasksReceiver.class).putExtra("taskType", Reminder.class.getName()).putExtra("taskData", "\"call Mark\""));
		// The check polls until the task has run, since it may finish on another thread.
		AppHost.waitFor(() -> "call Mark".equals(Reminder.ran));
	}

	@Test
	public void contactIsFoundByCallerNumber() {
		Application app = AppHost.app();
		// The contact's number carries a plus, spaces and a dash, while the lookups below use bare
		// digits.
		PhoneContacts.install(new Object[]{7L, "Mark Garage", "+1 212-555-0147"});
		ContactsManager contacts = get(ContactsManager.class);
		// Without READ_CONTACTS the lookup yields null rather than failing.
		assertNull(contacts.getContact("12125550147"));
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// After the grant, the digits-only number matches the formatted one.
		assertEquals("Mark Garage", contacts.getContact("12125550147").getContactName());
		// A different number and an empty one both give null.
		assertNull(contacts.getContactByNumber(app, "13105550182"));
		assertNull(contacts.getContactByNumber(app, ""));
	}

	@Test
	public void recentSearchesKeptOnceInOrder() {
		AppHost.app();
		UserSearchManager searches = get(UserSearchManager.class);
		for (String term : new String[]{"garage", "dinner", "garage", "brakes"})
			searches.addRecentlySearch(term);
		List<String> names = new ArrayList<>();
		for (UserRecentlySearches search : searches.getRecentlySearches())
			names.add(search.getName());
		// The repeated term is kept once, at its first position.
		assertEquals(Arrays.asList("garage", "dinner", "brakes"), names);
		searches.deleteRecentlySearches();
		assertTrue(searches.getRecentlySearches().isEmpty());
	}

	/** An application's post-create hook can reach its managers. */
	@Test
	public void postCreateHookReachesTheManagers() throws Exception {
		ThreadsManager[] found = {null};
		// The anonymous application registers only a certificate and ThreadsManager, and its hook
		// records what it can fetch.
		BaseApplication app = new BaseApplication() {
			@Override
			protected void onPostCreate() {
				found[0] = getManager(ThreadsManager.class);
			}

			@Override
			protected void buildInfraApiConfig(InfraApiConfig config) {
				config.setCertificateType(MessagesCertificate.class);
				config.setDefaultCertificate(MessagesCertificate.Production);
				config.addManager(ThreadsManager.class);
			}
		};
		// The unregistered application is given the running app's context before newRun calls its
		// onCreate.
		app.attachBaseContext(AppHost.app());
		newRun(app);
		assertNotNull(found[0]);
	}

	public static class Recorder
			extends ApplicationService {

		/**
		 * Set in onCreate, so the test can reach the instance the framework created.
		 */
		static Recorder created;

		@Override
		public void onCreate() {
			super.onCreate();
			created = this;
		}
	}

	/** A manager item opens a page from the application context, and a given service subclass goes foreground. */
	@Test
	public void applicationContextStartsTheAskedActivityAndService() {
		Application app = AppHost.app();
		ManagerItem task = new Reminder();
		// _init is called by hand, since this task is made outside the manager lifecycle.
		task._init();
		task.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")));
		// Started from an application context, the intent must carry NEW_TASK because there is no
		// activity task to join.
		assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The service must be known to the package manager before Robolectric will create it.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, Recorder.class));
		Notification notification = new Notification();
		InfraApi.getInstance().startForegroundService(Recorder.class, 7, notification);
		shadowOf(Looper.getMainLooper()).idle();
		// The same notification object reaches the created service's foreground call.
		assertSame(notification, shadowOf(Recorder.created).getLastForegroundNotification());
	}

	/** A permission never asked for gets the system dialog; a cancelled request grants nothing. */
	@Test
	public void permissionNeverAskedIsAskedAndACancelGrantsNothing() {
		BaseActivity activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		List<String> heard = new ArrayList<>();
		get(RuntimePermissionManager.class).requestPermission(activity, new RuntimePermissionManager.PermissionResultListener() {
			public void onPermissionsRejected(String[] permissions) {heard.add("rejected");}

			public void onCheckDontAskAgain() {heard.add("don't ask again");}

			public void onAllPermissionsGranted() {heard.add("granted");}
		}, Manifest.permission.READ_CONTACTS);
		shadowOf(Looper.getMainLooper()).idle();
		// A permission never asked for leads to a system request.
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		// Empty arrays, as when the request is cancelled, are heard as a rejection and nothing
		// else.
		activity.onRequestPermissionsResult(100, new String[0], new int[0]);
		assertEquals(Arrays.asList("rejected"), heard);
	}

	/** Logs asked for by email while the file logger was never enabled still open the email chooser. */
	@Test
	public void logsAreSentWithoutTheFileLogger() {
		Application app = AppHost.app();
		BaseActivity activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		get(LogManager.class).sendLogs("dev@example.com", "Bug", true);
		shadowOf(Looper.getMainLooper()).idle();
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		// Both requested permissions are granted, and the result array has two entries to match.
		activity.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		// The logs go out through a chooser intent even though the file logger was never enabled.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** The headset's one-shot listeners fire once whichever path they take; without an adapter SCO still stops. */
	@Test
	public void headsetListenersFireOnceAndScoStopsWithoutAnAdapter() throws Exception {
		Application app = AppHost.app();
		// The headset proxy is set on the shadow adapter before the new run, so the rebuilt module
		// gets it when it starts.
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
		newRun(app);
		BluetoothModule bluetooth = get(BluetoothModule.class);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(headset).addConnectedDevice(device);
		// Recognition is already started on the headset before the module is asked.
		headset.startVoiceRecognition(device);
		shadowOf(Looper.getMainLooper()).idle();

		int[] heard = {0, 0, 0};
		// Start targets the connected device and stop targets an unknown one, so the two listeners
		// may complete on different paths.
		bluetooth.startVoiceRecognition(() -> heard[0]++, device);
		bluetooth.stopVoiceRecognition(() -> heard[1]++, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
		// The audio state goes connected and then disconnected, yet each listener counts only
		// once.
		for (int state : new int[]{BluetoothHeadset.STATE_AUDIO_CONNECTED, BluetoothHeadset.STATE_AUDIO_DISCONNECTED})
			app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED).putExtra(BluetoothHeadset.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, heard[0]);
		assertEquals(1, heard[1]);

		// With Bluetooth reported unsupported, the rebuilt module still calls the stopSco
		// callback. No idle comes before the check, so the call happens synchronously.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		newRun(app);
		get(BluetoothModule.class).stopSco(() -> heard[2]++);
		assertEquals(1, heard[2]);
	}
}
