package ai.over.messages.managers;

import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.ConnectCallBody;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Points OverAiApi at the telephony URL for a single connect request, then points it back at the
 * regular URL when that request ends.
 */
public class LiveCallManager
        extends BaseManager {

    public void connectToTheCall(String sessionId, String callerId, String input) {
        OAuthManager ownerOAuthManager = getManager(OAuthManager.class);

        // Without a token nothing is sent and the client URL stays unchanged.
        if (ownerOAuthManager.getToken() == null)
            return;

        ConnectCallBody callBody = new ConnectCallBody();
        callBody.callerId = callerId;
        callBody.sessionId = sessionId;
        callBody.input = input;

        // Until a callback runs, every OverAiApi request goes to the telephony host.
        getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiTelephonyEnvironement().getUrl());

        Call<Void> call = getManager(RetrofitManager.class).with(OverAiApi.class).create(OverAiApi.class).connectLiveCall(getManager(OAuthManager.class).getToken(), callBody);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Success and failure both restore the regular environment URL.
                getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                getManager(RetrofitManager.class).resetWith(OverAiApi.class, getManager(EnvironmentsAppManager.class).getOverAiEnvironement().getUrl());
            }
        });
    }

    @Override
    protected void init() {}
}
