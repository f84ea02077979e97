package ai.over.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import ai.over.messages.managers.OAuthManager;
import ai.over.messages.managers.OnBoardingManager;

import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.infraApi.Controller;
import com.nu.art.infra.android.core.infraApi.InfraApi;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: launch the activity, find the top controller and its views, let time pass. */
final class Ui {

	static Activity_Main launch(Intent intent) {
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class, intent).setup().visible().get();
		idle();
		return activity;
	}

	/** Opens the app as the user would reach it at stage: the stage is the one stored, then the launcher. */
	static Activity_Main at(OnBoardingManager.Stage stage) {
		manager(OnBoardingManager.class).setCurrentStage(stage);
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** The sign-in service's redirect with a fresh code reaches the app, which keeps the tokens. */
	static void signedIn() {
		manager(OAuthManager.class).checkIntentForOAuth(new Intent(Intent.ACTION_VIEW, Uri.parse(OAuthManager.RedirectUri + "#code=" + AppHost.server.issueCode(null))));
		await(() -> manager(OAuthManager.class).getAccessToken() != null);
	}

	/** The browser's part: loads the page, submits its form, and gives back where the page redirects. */
	static String browse(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (!new String(c.getInputStream().readAllBytes()).contains("<form"))
			throw new AssertionError("no sign-in form at " + url);
		c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write("email=user%40example.com&password=secret".getBytes());
		return c.getHeaderField("Location");
	}

	/** The user taps sign in and signs in on the page; the web view reports the redirect as the platform would. */
	static void signIn(BaseActivity activity) throws Exception {
		click(activity, R.id.on_boarding_button);
		WebView web = view(activity, R.id.webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, browse(shadowOf(web).getLastLoadedUrl()), null);
	}

	static String top(BaseActivity activity) {
		return controller(activity).getClass().getSimpleName();
	}

	static String stack(BaseActivity activity) {
		try {
			Method m = BaseActivity.class.getDeclaredMethod("getControllerStack");
			m.setAccessible(true);
			return Arrays.toString((String[]) m.invoke(activity));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The user answers the pending runtime permission request; the platform hands the answer back to the activity. */
	static void answer(BaseActivity activity, boolean grant) {
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		if (grant)
			shadowOf(AppHost.app()).grantPermissions(asked);
		int[] results = new int[asked.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		try {
			Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
			dispatch.setAccessible(true);
			dispatch.invoke(activity, shadowOf(activity).getLastRequestedPermission().requestCode, data);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	static <M extends BaseManager> M manager(Class<M> type) {
		AppHost.app();
		return InfraApi.getInstance().getManager(type);
	}

	static Controller controller(BaseActivity activity) {
		try {
			Field f = BaseActivity.class.getDeclaredField("controllersStack");
			f.setAccessible(true);
			BaseActivity.ControllerLayer<?>[] stack = (BaseActivity.ControllerLayer<?>[]) f.get(activity);
			return stack[stack.length - 1].getController();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V view(BaseActivity activity, int id) {
		return (V) controller(activity).getRootView().findViewById(id);
	}

	static void click(BaseActivity activity, int id) {
		view(activity, id).performClick();
		idle();
	}

	/** Runs the main looper, device time passing with real time, until the condition holds. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for a second of device time (animations, delayed posts). */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
