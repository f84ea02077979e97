/*
 * Gson-mapped device and account details, from cloudRegId to virtualNumber, each under a JSON key
 * equal to its field name; nested in the cloud-token and phone-verification request bodies.
 */
package ai.over.messages.network.entities;

import com.google.gson.annotations.SerializedName;

public class ExtraInfo
{
    @SerializedName("cloudRegId")
    public String cloudRegId;

    @SerializedName("email")
    public String email;

    @SerializedName("deviceModel")
    public String deviceModel;

    @SerializedName("deviceID")
    public String deviceID;

    @SerializedName("systemVersion")
    public String systemVersion;

    @SerializedName("simCountryCode")
    public String simCountryCode;

    @SerializedName("virtualNumber")
    public String virtualNumber;
}
