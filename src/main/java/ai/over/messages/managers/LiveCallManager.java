package ai.over.messages.managers;

import ai.over.messages.network.OverAiApi;
import ai.over.messages.network.entities.ConnectCallBody;

import com.nu.art.infra.android.core.infraApi.BaseManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Sends a connect request to the telephony URL through a client of its own, then points the shared
 * OverAiApi client at the regular URL when that request ends.
 */
public class LiveCallManager
        extends BaseManager {

    public void connectToTheCall(String sessionId, String callerId, String input) {
        OAuthManager oAuthManager = getManager(OAuthManager.class);

        // Without a token nothing is sent and the client URL stays unchanged.
        if (oAuthManager.getToken() == null)
            return;

        ConnectCallBody callBody = new ConnectCallBody();
        callBody.callerId = callerId;
        callBody.sessionId = sessionId;
        callBody.input = input;

        // A client of its own goes to the telephony host; the shared OverAiApi client keeps its URL for other requests.
        Retrofit telephony = getManager(RetrofitManager.class).with(OverAiApi.class).newBuilder().baseUrl(getManager(EnvironmentsAppManager.class).getOverAiTelephonyEnvironement().getUrl()).build();

        Call<Void> call = telephony.create(OverAiApi.class).connectLiveCall(getManager(OAuthManager.class).getToken(), callBody);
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
