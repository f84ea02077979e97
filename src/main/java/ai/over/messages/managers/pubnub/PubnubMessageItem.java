/*
 * Jackson maps PubNub message JSON onto this class, keeping each value as a raw JSON node. A field
 * absent from the JSON stays null. PubnubManager reads the fields directly and calls textValue or
 * asBoolean on callerId, text, isOmega and sessionId, so a message missing any of these fails
 * there and is skipped.
 */
package ai.over.messages.managers.pubnub;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class PubnubMessageItem {
	/**
	 * Used both as the contacts lookup key and as the fallback title.
	 */
	TextNode callerId;

	TextNode accountId;

	TextNode text;

	/**
	 * When true, the title becomes the omega string whatever the contact lookup found.
	 */
	BooleanNode isOmega;

	TextNode sessionId;

	TextNode type;

	TextNode agentId;

	/**
	 * Each element is searched for "Text" and "VoiceCommand" values.
	 */
	ArrayNode buttons;

	public TextNode getCallerId() {
		return callerId;
	}

	public void setCallerId(TextNode callerId) {
		this.callerId = callerId;
	}

	public TextNode getText() {
		return text;
	}

	public void setText(TextNode text) {
		this.text = text;
	}

	public BooleanNode getIsOmega() {
		return isOmega;
	}

	public void setIsOmega(BooleanNode isOmega) {
		this.isOmega = isOmega;
	}

	public TextNode getSessionId() {
		return sessionId;
	}

	public void setSessionId(TextNode sessionId) {
		this.sessionId = sessionId;
	}

	public TextNode getType() {
		return type;
	}

	public void setType(TextNode type) {
		this.type = type;
	}

	public TextNode getAccountId() {
		return accountId;
	}

	public void setAccountId(TextNode accountId) {
		this.accountId = accountId;
	}

	public TextNode getAgentId() {
		return agentId;
	}

	public void setAgentId(TextNode agentId) {
		this.agentId = agentId;
	}

	public ArrayNode getButtons() {
		return buttons;
	}

	public void setButtons(ArrayNode buttons) {
		this.buttons = buttons;
	}
}
