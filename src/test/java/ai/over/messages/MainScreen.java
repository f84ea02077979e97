package ai.over.messages;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.infraApi.InfraApi;

import org.robolectric.Robolectric;

import ai.over.messages.managers.OAuthManager;
import ai.over.messages.managers.OnBoardingManager;
import ai.over.messages.managers.UserDataManager;

/** A signed-in user on the main screen: the stage Main and tokens, as the app keeps them after onboarding. */
final class MainScreen {

	static <T extends BaseManager> T manager(Class<T> type) {
		AppHost.app();
		return InfraApi.getInstance().getManager(type);
	}

	/** Signs in with a code from the server, lets the agent load, then opens the main screen on tab 0 (inbox), 1 (search) or 2 (settings). */
	static Activity_Main open(int tab) {
		manager(OnBoardingManager.class).setCurrentStage(OnBoardingManager.Stage.Main);
		manager(OAuthManager.class).onUrlLoading(OAuthManager.RedirectUri + "#code=" + AppHost.server.issueCode("user@example.com"));
		AppHost.waitFor(() -> manager(UserDataManager.class).getUserCompany() != null);
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		((ViewGroup) activity.findViewById(R.id.tabs_container)).getChildAt(tab).performClick();
		AppHost.waitFor(() -> true);
		return activity;
	}

	/** The shown view whose text is the given one, or null. */
	static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static View find(View root, Class<?> type) {
		if (type.isInstance(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	/** Taps the list row that shows the text. */
	static void tapRow(View root, String text) {
		View v = text(root, text);
		while (!(v.getParent() instanceof RecyclerView))
			v = (View) v.getParent();
		v.performClick();
		AppHost.waitFor(() -> true);
	}
}
