/*
 * Retrofit declarations for the identity server's token endpoint, plus a per-environment pair of
 * identity and sign-in base addresses.
 */
package ai.over.messages.network

import ai.over.messages.network.entities.AccessToken

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IdentityApi {
    /**
     * Both token calls post form-encoded fields to the same connect/token path. They differ only
     * in sending an authorization code or a refresh_token, and each emits the parsed AccessToken
     * through an RxJava Observable.
     */
    @POST("connect/token")
    @FormUrlEncoded
    fun getAccessToken(@Field("code") code: String, @Field("grant_type") grantType: String,
                       @Field("redirect_uri") redirectUri: String,
                       @Field("client_id") clientId: String,
                       @Field("client_secret") secret: String): Observable<AccessToken>

    @POST("connect/token")
    @FormUrlEncoded
    fun refreshToken(@Field("refresh_token") token: String,
                     @Field("grant_type") grantType: String,
                     @Field("redirect_uri") redirectUri: String,
                     @Field("client_id") clientId: String,
                     @Field("client_secret") secret: String): Observable<AccessToken>

    /**
     * Each entry pairs an identity API base url with a signInUrl. The url values end with a slash
     * and the signInUrl values do not, so anything combining them must treat the two differently.
     */
    enum class Environement(var url: String, var signInUrl: String) {
        DEV("https://identity.dev.acme-calls.example/", "https://accounts.dev.acme-calls.example"),
        QA("https://identity.qa.acme-calls.example/", "https://accounts.qa.acme-calls.example"),
        STAGING("https://identity.stg.acme-calls.example/", "https://accounts.stg.acme-calls.example"),
        PRODUCTION("https://identity.acme-calls.example/", "https://accounts.acme-calls.example")
    }
}
