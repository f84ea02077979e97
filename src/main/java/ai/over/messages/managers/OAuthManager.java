/*
 * Runs the authorization-code sign-in. onUrlLoading, fed by the web view or by
 * checkIntentForOAuth, pulls the code out of a redirect URL and exchanges it once through
 * IdentityApi. onToken then stores the access token, the refresh token and an absolute expiry time
 * in preferences, and reloads user data. getToken and getAccessToken read those preferences; once
 * the expiry has passed and a refresh token exists, they start refresh and return null until a new
 * token is stored. lastCode and the refreshing flag keep one exchange per code and one refresh in
 * flight, and clearTokens resets this state.
 */
package ai.over.messages.managers;

import ai.over.messages.network.IdentityApi;
import ai.over.messages.network.entities.AccessToken;
import ai.over.messages.ui.onboarding.Controller_WebView;

import android.content.Intent;
import android.net.Uri;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * OAuth2 authorization-code flow: takes the code from the redirect, exchanges it for tokens, keeps
 * them in preferences and refreshes the access token once it expired.
 */
public class OAuthManager
    extends BaseManager
    implements Controller_WebView.UrlListener {

    /**
     * The same value is sent as redirect_uri in the authorize link built by
     * OnBoardingManager.getIdentityLink and in both token requests.
     */
    public static final String RedirectUri = "app://redirect.example";
    public static final String ClientId = "messages.android";
    public static final String ClientSecret = "YOUR_CLIENT_SECRET";

    /**
     * Accepts the code after ?, # or &, so it works for query and fragment responses; group 1
     * stops at the next & or #, e.g. "#code=ab%2Bc&state=x" captures "ab%2Bc".
     */
    private static final Pattern CodePattern = Pattern.compile("[?#&]code=([^&#]+)");

    private PreferencesManager.StringPreference accessToken;
    private PreferencesManager.StringPreference refreshToken;
    /**
     * Epoch milliseconds stored as a string; the default "0" makes any stored token count as
     * expired.
     */
    private PreferencesManager.StringPreference expiresAt;
    /**
     * Last code sent for exchange, so the same redirect seen again, e.g. from both the web view
     * and an intent, does not start a second exchange.
     */
    private String lastCode;
    /**
     * Set while a refresh request is pending, so repeated getToken calls start only one refresh;
     * onToken or the refresh error handler clears it.
     */
    private boolean refreshing;

    @Override
    protected void init() {
        PreferencesManager preferences = getManager(PreferencesManager.class);
        accessToken = preferences.new StringPreference("oauth_access_token", null);
        refreshToken = preferences.new StringPreference("oauth_refresh_token", null);
        expiresAt = preferences.new StringPreference("oauth_expires_at", "0");
    }

    @Override
    public void onUrlLoading(String url) {
        Matcher matcher = CodePattern.matcher(url);
        if (!matcher.find())
            return;

        // The captured value is still URL-encoded, so it is decoded before the comparison and the
        // exchange.
        String code = Uri.decode(matcher.group(1));
        if (code.equals(lastCode))
            return;

        // Recorded before the request, so a duplicate arriving while the exchange is pending is
        // already ignored; a failed exchange keeps it, so that code is not retried.
        lastCode = code;
        getIdentityApi().getAccessToken(code, "authorization_code", RedirectUri, ClientId, ClientSecret)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(token -> {
                // A code from a login link or an outside redirect also completes the sign-in stage.
                OnBoardingManager onBoardingManager = getManager(OnBoardingManager.class);
                // Only SignIn is moved on, to Web_Login; a later stage is left as it is.
                if (onBoardingManager.getCurrentStage() == OnBoardingManager.Stage.SignIn)
                    onBoardingManager.setCurrentStage(OnBoardingManager.Stage.Web_Login);
                onToken(token);
            }, error -> {
                logError("Code exchange failed", error);
                // Onboarding listeners are sent back one stage; the stored stage is not changed
                // here.
                dispatchEvent("sign in failed", OnBoardingManager.OnBoardingListener.class, OnBoardingManager.OnBoardingListener::goToPreviousStage);
            });
    }

    /**
     * A redirect delivered as an intent (e.g. from a browser) carries the code in its data.
     */
    public void checkIntentForOAuth(Intent intent) {
        if (intent == null || intent.getData() == null)
            return;

        onUrlLoading(intent.getData().toString());
    }

    private IdentityApi getIdentityApi() {
        RetrofitManager retrofitManager = getManager(RetrofitManager.class);
        // The shared Retrofit client is pointed at the identity environment's URL on every call,
        // before the service is created.
        retrofitManager.resetWith(IdentityApi.class, getManager(EnvironmentsAppManager.class).getIdentityEnvironement().getUrl());
        return retrofitManager.with(IdentityApi.class).create(IdentityApi.class);
    }

    private void onToken(AccessToken token) {
        // onToken is also the success path of refresh, so it clears the refresh guard.
        refreshing = false;
        accessToken.set(token.getAccessToken());
        // A response without a refresh token keeps the one already stored.
        if (token.getRefreshToken() != null)
            refreshToken.set(token.getRefreshToken());
        // expires_in is in seconds: 3600 received at time T stores T + 3,600,000 ms. Zero or a
        // negative value stores Long.MAX_VALUE, so that token is never refreshed.
        long expiry = token.getExpiresIn() > 0 ? System.currentTimeMillis() + token.getExpiresIn() * 1000L : Long.MAX_VALUE;
        expiresAt.set(String.valueOf(expiry));
        getManager(UserDataManager.class).loadData();
    }

    private void refresh() {
        if (refreshing)
            return;

        refreshing = true;
        getIdentityApi().refreshToken((String) refreshToken.get(), "refresh_token", RedirectUri, ClientId, ClientSecret)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onToken, error -> {
                refreshing = false;
                logError("Token refresh failed", error);
            });
    }

    /**
     * The raw access token (sent as api-key); null without a token, or while an expired one is
     * being refreshed.
     */
    public String getToken() {
        String token = (String) accessToken.get();
        // The stored token is returned as is when there is none, when it has not expired yet, or
        // when no refresh token exists; an expired token without a refresh token is still
        // returned.
        if (token == null || System.currentTimeMillis() < Long.parseLong((String) expiresAt.get()) || refreshToken.get() == null)
            return token;

        // Callers get null now and see the new token on a later call, once onToken has stored it.
        refresh();
        return null;
    }

    /**
     * The value of the Authorization header.
     */
    public String getAccessToken() {
        String token = getToken();
        return token == null ? null : "Bearer " + token;
    }

    public void clearTokens() {
        accessToken.set(null);
        refreshToken.set(null);
        expiresAt.set("0");
        // Forgetting lastCode lets the same code be exchanged again after logout.
        lastCode = null;
    }
}
