package ai.over.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ai.over.messages.managers.CallLogsManager;
import ai.over.messages.managers.OAuthManager;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.managers.UserDataManager;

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
import java.util.function.Predicate;

/** Test helpers: launch the activity, find the top controller and its views, let time pass. */
final class Ui {

	static Activity_Main launch() {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	static Activity_Main launch(Intent intent) {
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class, intent).setup().visible().get();
		idle(1000);
		return activity;
	}

	/** Opens the app at stage: the stage is the one stored, then the launcher. A launch starts onboarding over, so an onboarding stage is then reached from the launch's screen as onboarding moves on. */
	static Activity_Main at(OnBoardingManager.Stage stage) {
		manager(OnBoardingManager.class).setCurrentStage(stage);
		Activity_Main activity = launch();
		if (stage != OnBoardingManager.Stage.Main) {
			manager(OnBoardingManager.class).setCurrentStage(stage);
			((OnBoardingManager.OnBoardingListener) controller(activity)).moveToStage(stage);
			idle(1000);
		}
		return activity;
	}

	/** The sign-in service's redirect with a fresh code reaches the app, which keeps the tokens. */
	static void signedIn() {
		manager(OAuthManager.class).checkIntentForOAuth(new Intent(Intent.ACTION_VIEW, Uri.parse(OAuthManager.RedirectUri + "#code=" + AppHost.server.issueCode(null))));
		await(() -> manager(OAuthManager.class).getAccessToken() != null);
	}

	/** The user as onboarding leaves them (signed in, account loaded, stage Main), launching the app; opens tab 0 (inbox), 1 (search) or 2 (settings) once the inbox holds messages. */
	static Activity_Main main(int tab, int messages) {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock, which the framework reads
		account();
		Activity_Main activity = at(OnBoardingManager.Stage.Main);
		AppHost.waitFor(() -> manager(CallLogsManager.class).getMessages().length == messages);
		((ViewGroup) activity.findViewById(R.id.tabs_container)).getChildAt(tab).performClick();
		idle(0);
		return activity;
	}

	/** Signed in, with the account loaded from the server. */
	static void account() {
		signedIn();
		AppHost.waitFor(() -> manager(UserDataManager.class).getUserCompany() != null);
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
		idle(1000);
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
		idle(1000);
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

	/** Runs the main looper for ms of device time (animations, delayed posts), then what is due. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The nested tab screen holding a view with this id. */
	static View screen(Activity activity, int id) {
		ViewGroup nested = activity.findViewById(R.id.nested_container);
		for (int i = 0; i < nested.getChildCount(); i++)
			if (nested.getChildAt(i).findViewById(id) != null)
				return nested.getChildAt(i);
		return null;
	}

	static RecyclerView inbox(Activity activity) {
		return screen(activity, R.id.no_content_title).findViewById(R.id.recycler_view);
	}

	/** The screen on top of the tabs (contact, player, dialog). */
	static View front(Activity activity) {
		ViewGroup foreground = activity.findViewById(R.id.ForegroundContent);
		return foreground.getChildAt(foreground.getChildCount() - 1);
	}

	/** The visible texts under view, rows separated by '|'. */
	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i))).append(view instanceof RecyclerView ? "|" : "");
		return sb.toString();
	}

	/** The first shown view under root that matches, or null. */
	static View find(View root, Predicate<View> match) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (match.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The shown view whose text is the given one, or null. */
	static TextView text(View root, String text) {
		return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	static Predicate<View> holding(String text) {
		return v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text);
	}

	/** The list row under root that shows a text holding text. */
	static View row(View root, String text) {
		View v = find(root, holding(text));
		if (v == null)
			throw new AssertionError("no row " + text + " in " + texts(root));
		while (!(v.getParent() instanceof RecyclerView))
			v = (View) v.getParent();
		return v;
	}

	static void tap(View root, String text) {
		row(root, text).performClick();
		idle(0);
	}

	static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}
}
