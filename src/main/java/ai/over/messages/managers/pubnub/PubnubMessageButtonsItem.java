/*
 * Holds one reply button from a message: its label, voice command and image index.
 */
package ai.over.messages.managers.pubnub;

public class PubnubMessageButtonsItem {
	public String text;

	public String voiceCommand;
	public int imageNumber;

	public PubnubMessageButtonsItem(String text, String voiceCommand, int imageNumber) {
		this.text = text;
		this.voiceCommand = voiceCommand;
		this.imageNumber = imageNumber;
	}

	/**
	 * Uses -1 as the image index when none is given.
	 */
	public PubnubMessageButtonsItem(String text, String voiceCommand) {
		this(text, voiceCommand, -1);

	}
}
