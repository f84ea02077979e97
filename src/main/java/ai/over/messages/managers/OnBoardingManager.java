/*
 * Tracks onboarding progress as a persisted Stage whose declaration order is the flow order, and
 * reports changes to one progress listener, counting any stage after SignIn as signed in.
 * moveToNextStage advances the stored stage by ordinal and then asks the listening controllers to
 * continue, while getParamForStage supplies each screen's prompt data. It also builds the identity
 * authorize links whose redirect OAuthManager consumes. It calls the agent API with OAuthManager's
 * bearer value to create or update the company and to claim a virtual number, passing results to
 * UserDataManager. Status bar helpers style the onboarding windows.
 */
package ai.over.messages.managers;

import ai.over.messages.R;
import ai.over.messages.managers.analytics.AnalyticsManager;
import ai.over.messages.managers.telephony.PhoneManager;
import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.Company;
import ai.over.messages.network.entities.MetaDataCompany;
import ai.over.messages.network.entities.UpdateCompanyRequest;
import ai.over.messages.ui.ControllerV1_GenericDialog;
import ai.over.messages.ui.onboarding.ControllerV1_CodeValidation;
import ai.over.messages.ui.onboarding.Controller_CallForwarding;
import ai.over.messages.ui.onboarding.Controller_ContactPermission;
import ai.over.messages.ui.onboarding.Controller_Nickname;
import ai.over.messages.ui.onboarding.Controller_PhonePermission;
import ai.over.messages.ui.onboarding.Controller_Register;
import ai.over.messages.ui.onboarding.Controller_SignIn;
import ai.over.messages.ui.onboarding.Controller_VerifyNumber;
import ai.over.messages.ui.onboarding.OnBoardingStageData;
import ai.over.messages.ui.onboarding.Validator;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.core.infraApi.Controller;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;
import com.soltatix.contacts.ui.Controller_MainScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the onboarding stage across starts, builds each stage's param and talks to the agent API
 * while onboarding (create/update the agent, get a virtual number).
 */
public class OnBoardingManager
    extends BaseManager {

    /**
     * Order matters: moveToNextStage and the signed-in test in setCurrentStage use ordinal, so
     * reordering or inserting constants changes navigation and who counts as signed in.
     */
    public enum Stage {
        SignIn(Controller_SignIn.class),
        Web_Login(Controller_Register.class),
        Nickname(Controller_Nickname.class),
        PhonePermission(Controller_PhonePermission.class),
        VerifyNumber(Controller_VerifyNumber.class),
        CodeValidation(ControllerV1_CodeValidation.class),
        CallForwarding(Controller_CallForwarding.class),
        ContactPermission(Controller_ContactPermission.class),
        Main(Controller_MainScreen.class);

        public final Class<? extends Controller> cls;

        Stage(Class<? extends Controller> cls) {
            this.cls = cls;
        }
    }

    /**
     * Implemented by onboarding controllers; the manager reaches them through dispatchEvent, not
     * through a stored reference.
     */
    public interface OnBoardingListener {

        void moveToStage(Stage stage);

        void continueToNextStage();

        void goToPreviousStage();
    }

    public interface OnBoardingProgressListener {

        void onSignedIn();

        void onSignedOut();

        void onStageChanged(Stage stage);
    }

    private PreferencesManager.PreferenceEnum<Stage> stage;
    /**
     * At most one listener; only setCurrentStage calls it.
     */
    private OnBoardingProgressListener progressListener;

    @Override
    protected void init() {
        // The first run starts at SignIn.
        stage = getManager(PreferencesManager.class).new PreferenceEnum<>("onboarding_stage", Stage.class, Stage.SignIn);
    }

    public Stage getCurrentStage() {
        return stage.get();
    }

    public void setCurrentStage(Stage newStage) {
        // Taken from the old stage, before the new one is stored.
        boolean wasSignedIn = getCurrentStage().ordinal() > Stage.SignIn.ordinal();
        stage.set(newStage);
        // Without a listener the stage is still stored, but no callbacks run.
        if (progressListener == null)
            return;

        progressListener.onStageChanged(newStage);
        boolean signedIn = newStage.ordinal() > Stage.SignIn.ordinal();
        // The sign-in callbacks fire only when SignIn is crossed: SignIn to Web_Login fires
        // onSignedIn, Nickname to PhonePermission fires only onStageChanged, and any later stage
        // back to SignIn fires onSignedOut.
        if (signedIn == wasSignedIn)
            return;

        if (signedIn)
            progressListener.onSignedIn();
        else
            progressListener.onSignedOut();
    }

    public void setOnBoardingProgressListener(OnBoardingProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Records the following stage, then lets the visible onboarding controller navigate.
     */
    public void moveToNextStage() {
        Stage current = getCurrentStage();
        // At Main, the last stage, the stored stage stays put but the continue event is still
        // dispatched.
        if (current.ordinal() < Stage.values().length - 1)
            setCurrentStage(Stage.values()[current.ordinal() + 1]);
        dispatchEvent("continue to next stage", OnBoardingListener.class, OnBoardingListener::continueToNextStage);
    }

    /**
     * Web_Login (its controller takes WebViewParams) and Main (takes a caller number) get no stage data.
     */
    public OnBoardingStageData getParamForStage(Stage stage) {
        if (stage == null || stage == Stage.Web_Login || stage == Stage.Main)
            return null;

        // Defaults are to accept any text, with no default answer and no button label; stages
        // without a case keep these defaults.
        Validator validator = text -> true;
        String defaultAnswer = null;
        String buttonText = null;
        switch (stage) {
            case SignIn:
                buttonText = "Sign In";
                break;
            case Nickname:
                // Blank names are rejected, e.g. "  " trims to length 0.
                validator = text -> text.trim().length() > 0;
                // Prefills the stored name, which is null until one is set.
                defaultAnswer = getManager(UserSettingsManager.class).getName();
                break;
        }
        return new OnBoardingStageData(null, null, validator, null, defaultAnswer, buttonText, true);
    }

    public void changeStatusBarColor(int color, Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and system bar backgrounds enabled so that the status
        // bar color below is drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Luminance above 0.5 switches to dark icons: white (1.0) gets dark icons, black (0.0)
        // keeps light ones.
        setLightStatusBar(window, ColorUtils.calculateLuminance(color) > 0.5);
    }

    /**
     * The gradient becomes the window background; with transparentStatusBar the status bar is
     * transparent over it, without it the bar is plain white.
     */
    public void setStatusBarGradiant(Activity activity, @DrawableRes int gradient, boolean transparentStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(transparentStatusBar ? Color.TRANSPARENT : Color.WHITE);
        window.setBackgroundDrawable(ContextCompat.getDrawable(activity, gradient));
        // The white bar gets dark icons; the transparent bar over the gradient gets light ones.
        setLightStatusBar(window, !transparentStatusBar);
    }

    private void setLightStatusBar(Window window, boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; other system UI flags are kept.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public String getSignInLink() {
        return getIdentityLink(false);
    }

    public String getLoginLink() {
        return getIdentityLink(true);
    }

    /**
     * OAuth authorize page on the identity site; it ends by opening OAuthManager.RedirectUri + "#code=...".
     */
    private String getIdentityLink(boolean login) {
        // Fragment response mode puts the code after # in the redirect, which OAuthManager's
        // pattern accepts; offline_access asks for the refresh token that OAuthManager.refresh
        // uses.
        Uri.Builder builder = Uri.parse(getManager(EnvironmentsAppManager.class).getIdentityEnvironement().getSignInUrl()).buildUpon()
            .appendEncodedPath("connect/authorize")
            .appendQueryParameter("client_id", OAuthManager.ClientId)
            .appendQueryParameter("redirect_uri", OAuthManager.RedirectUri)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("response_mode", "fragment")
            .appendQueryParameter("scope", "openid offline_access " + getString(R.string.scope));
        // prompt=login asks the identity site to request credentials even when a web session
        // exists.
        if (login)
            builder.appendQueryParameter("prompt", "login");
        return builder.build().toString();
    }

    private OverAiApi getApi() {
        RetrofitManager retrofitManager = getManager(RetrofitManager.class);
        // The shared Retrofit client is pointed at the agent API environment before the service is
        // created.
        retrofitManager.resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
        return retrofitManager.with(OverAiApi.class).create(OverAiApi.class);
    }

    private String getToken() {
        // The value is null while no token is stored or an expired one is being refreshed (see
        // OAuthManager.getToken).
        return getManager(OAuthManager.class).getAccessToken();
    }

    public void createCompany(String name, String phoneWithoutPlus) {
        MetaDataCompany body = new MetaDataCompany();
        body.setName(name);
        body.setPhone(phoneWithoutPlus);
        body.setCountry(getManager(PhoneManager.class).getSimCountryCode());
        body.setScope(getString(R.string.scope));
        getApi().createCompany(getToken(), body).enqueue(new Callback<Company>() {
            @Override
            public void onResponse(Call<Company> call, Response<Company> response) {
                // Only a successful response with a body updates the stored company data; anything
                // else is just logged.
                if (response.isSuccessful() && response.body() != null)
                    getManager(UserDataManager.class).updateCompanyData(response.body());
                else
                    logError("Create company failed: " + response.code());
            }

            @Override
            public void onFailure(Call<Company> call, Throwable t) {
                logError("Create company failed", t);
            }
        });
    }

    public void updateCompany(final Company company) {
        UpdateCompanyRequest body = new UpdateCompanyRequest();
        body.scope = company.getScope();
        body.id = company.getId();
        body.userId = company.getUserId();
        body.name = company.getName();
        body.phone = company.getPhone();
        body.email = company.getEmail();
        body.country = company.getCountry();
        body.virtualNumber = company.getVirtualNumber();
        // The response has no body, so the local company object is stored only after the server
        // accepts the update.
        getApi().updateCompany(getToken(), company.getId(), body).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful())
                    getManager(UserDataManager.class).updateCompanyData(company);
                else
                    logError("Update company failed: " + response.code());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                logError("Update company failed", t);
            }
        });
    }

    /**
     * Takes a candidate number for the country, assigns it to the agent and stores it locally.
     * During sign-in (stage Web_Login) the account then goes on as one that has a number.
     */
    public void getNewVirtualNumber(String countryCode, final Company company) {
        // The token is read once and used for both requests.
        final String token = getToken();
        getApi().getNewVirtualNumber(token, countryCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(candidate -> {
                final String virtualNumber = candidate.virtualNumber;
                // A missing or empty candidate ends the flow through onNoVirtualNumber, the same
                // as a request failure.
                if (virtualNumber == null || virtualNumber.isEmpty()) {
                    onNoVirtualNumber("No virtual number available");
                    return;
                }

                getApi().updateVirtualNumber(token, company.getId(), virtualNumber).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The work runs on the UI thread before state is touched or events are
                        // dispatched.
                        postOnUI(() -> {
                            if (!response.isSuccessful()) {
                                onNoVirtualNumber("Assigning the virtual number failed: " + response.code());
                                return;
                            }
                            // The number is set on the company object first, so updateCompanyData
                            // below stores it.
                            company.setVirtualNumber(virtualNumber);
                            getManager(UserDataManager.class).updateNumber(virtualNumber);
                            dispatchEvent("virtual number updated", UpdateVirtualNumberListener.class, listener -> listener.onUpdateVirtualNumber(virtualNumber));
                            // Only during sign-in is the whole company stored; in other stages
                            // only the number goes to UserDataManager.
                            if (getCurrentStage() == Stage.Web_Login)
                                getManager(UserDataManager.class).updateCompanyData(company);
                        });
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        postOnUI(() -> onNoVirtualNumber(t.getMessage()));
                    }
                });
            }, error -> onNoVirtualNumber(error.getMessage()));
    }

    /**
     * The failure paths of getNewVirtualNumber end here: listeners get the message and a generic
     * error dialog is requested.
     */
    private void onNoVirtualNumber(String message) {
        logError("Virtual number: " + message);
        dispatchEvent("virtual number failed", UpdateVirtualNumberListener.class, listener -> listener.onFailedUpdateVirtualNumber(message));
        dispatchEvent("no virtual numbers", ControllerV1_GenericDialog.ShowGenericMessage.class, module -> module.showDialog(new ControllerV1_GenericDialog.DialogModelObject()
            .setDialogId(ControllerV1_GenericDialog.ShowGenericMessage.NO_VIRTUAL_NUMBERS)
            .setTitle(getString(R.string.OnBoarding_Error))
            .setPositive("ok")));
    }

    /**
     * The user has an agent with a virtual number: from now on the user counts as logged in.
     */
    public void logUser() {
        // The flag stays true until logout sets it back to false.
        getManager(AnalyticsManager.class).setIsAfterLogin(true);
    }
}
