/*
 * Declares one Retrofit PUT that attaches a MetaData body to a user, authorized by the token given
 * in the Authorization header, and the QA and production base addresses for it.
 */
package ai.over.messages.network

import ai.over.messages.network.entities.MetaData

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT

interface MetaDataApi {

    @PUT("api/users/addMetadataToUser")
    fun addMetaData(@Header(OverAiApi.Authorization) token: String, @Body body: MetaData): Call<Void>

    enum class Environement_Meta(var url: String) {
        QA("https://identity-mgt.qa.acme-calls.example/"),
        PRODUCTION("https://identity-mgt.acme-calls.example/")
    }
}
