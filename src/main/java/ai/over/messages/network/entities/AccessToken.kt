/*
 * Holds the access and refresh tokens plus an expiry value, which Gson fills from snake_case JSON
 * keys.
 */
package ai.over.messages.network.entities

import com.google.gson.annotations.SerializedName

class AccessToken(@SerializedName("access_token") val accessToken: String,
                  @SerializedName("expires_in") val expiresIn: Int,
                  @SerializedName("refresh_token") val refreshToken: String)
