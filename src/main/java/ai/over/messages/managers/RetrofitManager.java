/*
 * Caches one Retrofit instance per API interface class, built with lenient Gson, the RxJava 2 call
 * adapter and a fresh OkHttpClient. Every method reads or changes the shared map while holding the
 * instance lock.
 */
package ai.over.messages.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nu.art.infra.android.core.infraApi.BaseManager;

import java.util.HashMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unchecked")
public class RetrofitManager
        extends BaseManager {
    HashMap<Class, Retrofit> retrofits = new HashMap<>();

    /**
     * Returns null until setApi or resetWith has run for the class.
     */
    public synchronized Retrofit with(Class clazz) {
        return retrofits.get(clazz);
    }

    public synchronized Retrofit setApi(Class clazz, String url) {
        Retrofit set = retrofits.get(clazz);
        if (set != null) {
            return set;
        }

        Gson gson = new GsonBuilder().setLenient().create();


        OkHttpClient okHttpClient = new OkHttpClient();


        retrofits.put(clazz, new Retrofit.Builder().baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient).build());

        return retrofits.get(clazz);
    }

    /**
     * Removing the entry first makes setApi build a new instance for apiUrl instead of returning
     * the cached one.
     */
    public synchronized void resetWith(Class clazz, String apiUrl) {
        retrofits.remove(clazz);
        retrofits.put(clazz, setApi(clazz, apiUrl));
    }

    @Override
    protected void init() {

    }
}
