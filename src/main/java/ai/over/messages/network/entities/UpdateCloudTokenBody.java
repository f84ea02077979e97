/*
 * Request body pairing a phone number with an ExtraInfo that starts empty, never null.
 */
package ai.over.messages.network.entities;

import com.google.gson.annotations.SerializedName;

public class UpdateCloudTokenBody
{
    @SerializedName("phoneNumber")
    public String phoneNumber;

    public ExtraInfo extraInfo = new ExtraInfo();

}
