/*
 * Sends named events to Firebase Analytics and, by default, to Facebook app events. It also keeps
 * two persisted flags: afterLogin, set by OnBoardingManager.logUser, and afterRegister.
 * UserSettingsManager.logout clears both flags.
 */
package ai.over.messages.managers.analytics;

import ai.over.messages.managers.facebook.FacebookManager;
import ai.over.messages.managers.firebase.FirebaseAnalyticsManager;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;

/**
 * App analytics: events go to Firebase Analytics and, unless told otherwise, to Facebook app
 * events. Also keeps whether the user registered (web sign-in) and logged in (has an agent).
 */
public class AnalyticsManager
	extends BaseManager {

	public static final String FIRST_TIME_MESSAGE = "first_time_message";
	public static final String START_LOG_IN = "start_log_in";
	public static final String USER_FIRST_TIME_PLAY_MESSAGE = "user_first_time_play_message";

	private PreferencesManager.BooleanPreference afterLogin;
	private PreferencesManager.BooleanPreference afterRegister;

	@Override
	protected void init() {
		// Both flags are false until set.
		afterLogin = getManager(PreferencesManager.class).new BooleanPreference("after_login", false);
		afterRegister = getManager(PreferencesManager.class).new BooleanPreference("after_register", false);
	}

	public void logEvent(String event) {
		logEvent(event, true);
	}

	/**
	 * Firebase always receives the event; passing false for toFacebook skips only Facebook.
	 */
	public void logEvent(String event, boolean toFacebook) {
		getManager(FirebaseAnalyticsManager.class).logEvent(event);
		if (toFacebook)
			getManager(FacebookManager.class).logEvent(event);
	}

	public boolean isAfterLogin() {
		return afterLogin.get();
	}

	public void setIsAfterLogin(boolean value) {
		afterLogin.set(value);
	}

	public boolean isAfterRegister() {
		return afterRegister.get();
	}

	public void setIsAfterRegister(boolean value) {
		afterRegister.set(value);
	}
}
