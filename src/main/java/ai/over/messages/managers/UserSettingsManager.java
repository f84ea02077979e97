/*
 * Persists the local user profile in preferences: name, phone number, validation code and three
 * forwarding flags, plus a selected tab kept only in memory. logout clears all of it, clears the
 * tokens and the analytics flags, wipes Realm and web cookies, resets onboarding to SignIn and
 * restarts the current activity in a new task.
 */
package ai.over.messages.managers;

import ai.over.messages.managers.analytics.AnalyticsManager;

import android.content.Intent;
import android.webkit.CookieManager;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;
import com.soltatix.contacts.ui.Controller_MainScreen;

import io.realm.Realm;

/**
 * The local user profile: name, verified phone number, SMS validation code and which conditional
 * call forwardings are on.
 */
public class UserSettingsManager
    extends BaseManager {

    private PreferencesManager.StringPreference name;
    private PreferencesManager.StringPreference phoneNumber;
    private PreferencesManager.StringPreference validationCode;
    private PreferencesManager.BooleanPreference busy;
    private PreferencesManager.BooleanPreference notAnswered;
    private PreferencesManager.BooleanPreference outOfReach;
    /**
     * Not persisted, so each process start begins on Inbox.
     */
    private Controller_MainScreen.Screen tabStage = Controller_MainScreen.Screen.Inbox;

    @Override
    protected void init() {
        PreferencesManager preferences = getManager(PreferencesManager.class);
        name = preferences.new StringPreference("user_name", null);
        phoneNumber = preferences.new StringPreference("user_phone_number", "");
        validationCode = preferences.new StringPreference("user_validation_code", null);
        busy = preferences.new BooleanPreference("forward_if_busy", false);
        notAnswered = preferences.new BooleanPreference("forward_if_not_answered", false);
        outOfReach = preferences.new BooleanPreference("forward_if_out_of_reach", false);
    }

    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getUsername() {
        return getName();
    }

    public String getPhoneNumber() {
        String phone = phoneNumber.get();
        // Never returns null: a null stored value becomes the empty string.
        return phone == null ? "" : phone;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber.set(phoneNumber);
    }

    public String getValidationCode() {
        return validationCode.get();
    }

    public void setValidationCode(String code) {
        validationCode.set(code);
    }

    public boolean getIsBusy() {
        return busy.get();
    }

    public void setIsBusy(boolean on) {
        busy.set(on);
    }

    public boolean getIsNotAnswered() {
        return notAnswered.get();
    }

    public void setIsNotAnswered(boolean on) {
        notAnswered.set(on);
    }

    public boolean getIsOutOfReach() {
        return outOfReach.get();
    }

    public void setIsOutOfReach(boolean on) {
        outOfReach.set(on);
    }

    /**
     * True while no forwarding option is on (its caller then asks the user to apply one).
     */
    public boolean isOneStateOn() {
        // True only when all three flags are off; busy alone on gives false.
        return !(getIsBusy() || getIsNotAnswered() || getIsOutOfReach());
    }

    public Controller_MainScreen.Screen getTabStage() {
        return tabStage;
    }

    public void setTabStage(Controller_MainScreen.Screen tabStage) {
        this.tabStage = tabStage;
    }

    /**
     * Forgets the user (settings, tokens, stored data, web session) and restarts at sign-in.
     */
    public void logout() {
        name.set(null);
        // Reset to "" to match the init default rather than to null.
        phoneNumber.set("");
        validationCode.set(null);
        setIsBusy(false);
        setIsNotAnswered(false);
        setIsOutOfReach(false);
        tabStage = Controller_MainScreen.Screen.Inbox;
        getManager(OAuthManager.class).clearTokens();
        getManager(AnalyticsManager.class).setIsAfterLogin(false);
        getManager(AnalyticsManager.class).setIsAfterRegister(false);

        // deleteAll removes every object in the default realm, including the synced contacts.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
        // With a null callback the cookies are removed without any completion notice.
        CookieManager.getInstance().removeAllCookies(null);

        // The stage is reset before the restart so the relaunched activity starts at SignIn; with
        // a progress listener this also fires onSignedOut when the old stage was later than
        // SignIn.
        getManager(OnBoardingManager.class).setCurrentStage(OnBoardingManager.Stage.SignIn);
        postActivityAction(activity -> {
            // NEW_TASK with CLEAR_TASK drops the whole back stack, so no screen from the old
            // session remains.
            activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            activity.finish();
        });
    }
}
