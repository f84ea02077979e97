/*
 * Request body naming a device, phone number, virtual number, agent and language; each JSON key
 * matches its Java field name.
 */
package ai.over.messages.network.entities;

import com.google.gson.annotations.SerializedName;

public class WelcomeMsgBody
{
	@SerializedName("devId")
	public String devId;

	@SerializedName("phoneNumber")
	public String phoneNumber;

	@SerializedName("virtualNumber")
	public String virtualNumber;

	@SerializedName("agentId")
	public String agentId;

	@SerializedName("language")
	public String language;


}
