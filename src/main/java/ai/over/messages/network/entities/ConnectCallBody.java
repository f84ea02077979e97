package ai.over.messages.network.entities;

import com.google.gson.annotations.SerializedName;

public class ConnectCallBody
{
	//    session control
	@SerializedName("sessionId")
	public String sessionId;

	//    session control
	@SerializedName("callerId")
	public String callerId;

	//    input data to process
	@SerializedName("input")
	public String input;
}
