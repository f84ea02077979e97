/*
 * Retrofit interface for the main backend, covering agents (called companies here), their
 * screening questions, call-log messages, phone verification, live-call text injection and
 * cloud-token updates. Most endpoints take a token in the Authorization header, while
 * connectLiveCall, pingForWelcomeMsg and updateCloudToken send an api-key header and verifyNumber
 * sends none. Methods returning Observable run when subscribed. Those returning Call do nothing
 * until the caller executes or enqueues them.
 */
package ai.over.messages.network

import ai.over.messages.network.entities.CallLogsResponse
import ai.over.messages.network.entities.Company
import ai.over.messages.network.entities.ConnectCallBody
import ai.over.messages.network.entities.Messages
import ai.over.messages.network.entities.MetaDataCompany
import ai.over.messages.network.entities.Page
import ai.over.messages.network.entities.Question
import ai.over.messages.network.entities.UpdateCloudTokenBody
import ai.over.messages.network.entities.UpdateCloudTokenReponse
import ai.over.messages.network.entities.UpdateCompanyRequest
import ai.over.messages.network.entities.UpdateVirtualNumberResponse
import ai.over.messages.network.entities.VerifyPhoneNumberBody
import ai.over.messages.network.entities.VerifyPhoneNumberResponse
import ai.over.messages.network.entities.WelcomeMsgBody

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface OverAiApi {

    companion object {
        const val Authorization = "Authorization"
        const val ContentType = "Content-Type: application/json"
    }

    /**
     * Base addresses for the main backend. Only PRODUCTION uses https, and the other entries use
     * plain http.
     */
    enum class Environement(var url: String) {
        DEV("http://vfd-v2.dev.acme-calls.example/"),
        QA("http://vfd-v2.qa.acme-calls.example/"),
        STAGING("http://vfd-v2.stg.acme-calls.example/"),
        PRODUCTION("https://vfd-v2.acme-calls.example/")
    }

    /**
     * Only QA and production telephony hosts are defined.
     */
    enum class TelephonyEnvironement(var url: String) {
        QA("https://telephony.qa.acme-calls.example/"),
        PRODUCTION("https://telephony.acme-calls.example/")
    }

    /**
     * When a Kotlin caller omits scope, the default value is sent as the scope query parameter.
     * Paths with a leading slash resolve from the host root and those without resolve against the
     * base URL. Since every base URL above is host-only, both forms reach the same place.
     */
    @GET("/api/agents")
    @Headers(ContentType)
    fun getComapnies(@Header(Authorization) token: String, @Query("scope") scope: String = "callscreening.over.ai"): Observable<Page<Company>>

    @GET("/api/agents/{id}")
    @Headers(ContentType)
    fun getCompany(@Header(Authorization) token: String, @Path("id") id: String): Observable<Company>

    @POST("/api/agents")
    @Headers(ContentType)
    fun createCompany(@Header(Authorization) token: String, @Body body: MetaDataCompany): Call<Company>

    @PUT("/api/agents/{id}")
    @Headers(ContentType)
    fun updateCompany(@Header(Authorization) token: String, @Path("id") id: String, @Body body: UpdateCompanyRequest): Call<Void>

    @GET("api/questions/{companyId}")
    @Headers(ContentType)
    fun getQuestions(@Header(Authorization) token: String, @Path("companyId") companyId: String, @Query("scope") scope: String = "callscreening.over.ai"): Observable<Array<Question>>

    @HTTP(method = "DELETE", path = "/api/agents/{id}", hasBody = true)
    @Headers(ContentType)
    fun deleteCompany(@Header(Authorization) token: String, @Path("id") id: String, @Body body: UpdateCompanyRequest): Call<Void>

    /**
     * Same method and path as updateNumber below, apart from the leading slash and the literal
     * header strings used in place of the constants.
     */
    @PUT("/api/agents/{id}/number/{number}")
    @Headers("Content-Type: application/json")
    fun updateVirtualNumber(@Header("Authorization") token: String, @Path("id") id: String, @Path("number") number: String): Call<Void>

    @PUT("api/agents/{id}/number/{number}")
    @Headers(ContentType)
    fun updateNumber(@Header(Authorization) token: String, @Path("id") id: String, @Path("number") number: String): Call<Void>


    /**
     * This overload posts to the company's question collection. The overload below, which takes an
     * id, puts to one specific question.
     */
    @POST("api/questions/{companyId}")
    @Headers(ContentType)
    fun addQuestions(@Header(Authorization) token: String, @Path("companyId") companyId: String, @Body body: Question): Observable<String>

    @PUT("api/questions/{companyId}/{id}")
    @Headers(ContentType)
    fun addQuestions(@Header(Authorization) token: String, @Path("companyId") companyId: String, @Path("id") id: String, @Body body: Question): Observable<String>

    @DELETE("api/questions/{companyId}/{id}")
    @Headers(ContentType)
    fun deleteQuestion(@Header(Authorization) token: String, @Path("companyId") companyId: String, @Path("id") id: String): Observable<String>

    @POST("api/app/VerifyMobileNumberBySms")
    @Headers(ContentType)
    fun verifyNumber(@Body body: VerifyPhoneNumberBody): Observable<VerifyPhoneNumberResponse>

    /**
     * range is sent as a single URL-encoded path segment, not as a query parameter.
     */
    @GET("api/messages/{agentId}/{range}")
    @Headers(ContentType)
    fun getCallLogs(@Header(Authorization) token: String,
                    @Path("agentId") companyId: String,
                    @Path("range") range: String): Observable<Array<CallLogsResponse>>

    /**
     * Retrofit turns the Boolean into its string form, so the path ends in true or false.
     */
    @PUT("api/questions/{companyId}/{id}/{enabled}")
    @Headers(ContentType)
    fun enableQuestion(@Header(Authorization) token: String, @Path("companyId") companyId: String, @Path("id") id: String, @Path("enabled") enabled: Boolean): Observable<String>

    /**
     * The search text goes into the path, not a query parameter, and is URL-encoded there.
     */
    @GET("api/messages/{agentId}/SearchTranscript/{query}")
    @Headers(ContentType)
    fun searchTranscript(@Header(Authorization) token: String,
                         @Path("agentId") companyId: String,
                         @Path("query") query: String): Observable<Array<Messages>>

    /**
     * deleteMsg and updateMsg share method and path, so the server can tell them apart only by the
     * Messages body. Here no response body is read.
     */
    @PUT("api/messages")
    @Headers(ContentType)
    fun deleteMsg(@Header(Authorization) token: String, @Body body: Messages): Call<Void>

    @PUT("api/messages")
    @Headers(ContentType)
    fun updateMsg(@Header(Authorization) token: String, @Body body: Messages): Observable<Messages>

    /**
     * Authenticates with an api-key header instead of the Authorization token.
     */
    @POST("api/agentconnector/InjectTextAsUserInput")
    @Headers(ContentType)
    fun connectLiveCall(@Header("api-key") apiKey: String, @Body body: ConnectCallBody):Call<Void>


    @POST("api/app/GenerateFirstMsg")
    @Headers(ContentType)
    fun pingForWelcomeMsg(@Header("api-key") apiKey: String, @Body body: WelcomeMsgBody):Call<Void>

    @GET("api/common/virtual_numbers/candidate/{countryCode}")
    @Headers(ContentType)
    fun getNewVirtualNumber(@Header(Authorization) token: String, @Path("countryCode") countryCode: String): Observable<UpdateVirtualNumberResponse>

    /**
     * Unlike the other api-key calls, this one returns an Observable of the parsed response
     * instead of a Call.
     */
    @POST("api/v1/messages/updatecloudtokens")
    @Headers(ContentType)
    fun updateCloudToken(@Header("api-key") apiKey: String, @Body body: UpdateCloudTokenBody):Observable<UpdateCloudTokenReponse>
}
