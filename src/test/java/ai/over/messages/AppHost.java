package ai.over.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ai.over.messages.network.IdentityApi;
import ai.over.messages.network.MetaDataApi;
import ai.over.messages.network.OverAiApi;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import stubserver.StubServer;

/**
 * The host's part, as the platform and the backend would play it: starts the replacement server, points the
 * settings at it, grants the install-time permissions the manifest asks for, and lets Robolectric create the
 * application. Used by the tests (with @LazyApplication ON) and the start.
 */
public final class AppHost {

	/** Install-time (normal) permissions of the manifest; the platform grants them on install. */
	static final String[] NORMAL_PERMISSIONS = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
			"android.permission.ACCESS_WIFI_STATE", "android.permission.VIBRATE", "android.permission.WAKE_LOCK",
			"android.permission.BLUETOOTH", "android.permission.FOREGROUND_SERVICE"};

	public static StubServer server;

	/** Runs the app's Rx io work, so that stop() lets it end while the application still exists; work handed in later is dropped, as a closed app's would be. */
	static ExecutorService io;

	public static StubServer start(int port, File seed) throws Exception {
		if (io == null || io.isShutdown()) {
			io = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>(), new ThreadPoolExecutor.DiscardPolicy());
			Scheduler scheduler = Schedulers.from(io);
			RxJavaPlugins.setIoSchedulerHandler(any -> scheduler);
		}
		server = StubServer.start(port);
		if (seed != null)
			server.seedMessages(seed);
		point(server.baseUrl());
		return server;
	}

	/** Points the environments, the PubNub origin and the crash report URL at the server at url (ending in '/'). */
	public static void point(String url) throws Exception {
		for (OverAiApi.Environement env : OverAiApi.Environement.values())
			env.setUrl(url);
		for (OverAiApi.TelephonyEnvironement env : OverAiApi.TelephonyEnvironement.values())
			env.setUrl(url);
		for (MetaDataApi.Environement_Meta env : MetaDataApi.Environement_Meta.values())
			env.setUrl(url);
		for (IdentityApi.Environement env : IdentityApi.Environement.values()) {
			env.setUrl(url);
			env.setSignInUrl(url.substring(0, url.length() - 1));
		}
		System.setProperty("pubnub.origin", url.replaceFirst("^https?://", "").replaceFirst("/$", ""));
		System.setProperty("crash.reportUrl", url + "api/app/exception");
		// The platform binds the app's own services (the media browser service) for real.
		System.setProperty("robolectric.bindRealServices", "true");
		grant(NORMAL_PERMISSIONS);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Grants permissions before the application exists (the instrumentation keeps them). */
	public static void grant(String... permissions) throws Exception {
		Object instrumentation = Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
		Method grant = instrumentation.getClass().getDeclaredMethod("grantPermissions", String[].class);
		grant.setAccessible(true);
		grant.invoke(instrumentation, (Object) permissions);
	}

	/** Ends the run: the app's io work finishes first; the next test's application starts a new InfraApi, an empty store and the machine's time zone. */
	public static void stop() throws Exception {
		if (server != null)
			server.stop();
		server = null;
		io.shutdown();
		io.awaitTermination(10, TimeUnit.SECONDS);
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		realm.deleteAll();
		realm.commitTransaction();
		Field instance = com.nu.art.infra.android.core.infraApi.InfraApi.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		TimeZone.setDefault(null);
	}

	/** Runs the main looper until the condition holds, as the device would while background work answers. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
