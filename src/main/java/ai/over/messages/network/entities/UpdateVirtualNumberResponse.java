/*
 * Response carrying one virtual number under the JSON key "virtualNumber".
 */
package ai.over.messages.network.entities;

import com.google.gson.annotations.SerializedName;

public class UpdateVirtualNumberResponse
{
    @SerializedName("virtualNumber")
    public String virtualNumber;

}
