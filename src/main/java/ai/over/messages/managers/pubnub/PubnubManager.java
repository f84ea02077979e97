/*
 * Turns PubNub channel messages into LiveCallMessageItem objects for the UI. init builds the
 * client and registers a listener, so it must run before subscribe or unSubscribe use the client.
 * Each incoming JSON message is mapped to PubnubMessageItem, given a display title, appended to
 * param and then dispatched to PushNotificationListener handlers through the activity stack.
 * subscribe and unSubscribe each swap param for a new empty list, so getParam only covers messages
 * since the last channel change.
 */
package ai.over.messages.managers.pubnub;

import ai.over.messages.R;
import ai.over.messages.managers.contacts.ContactsManager;
import ai.over.messages.managers.firebase.PushNotificationListener;
import ai.over.messages.ui.liveCalls.Renderer_LiveCallMessages.LiveCallMessageItem;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nu.art.infra.android.core.infraApi.ActivityStackAction;
import com.nu.art.infra.android.core.infraApi.BaseActivity;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.interfaces.Processor;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.gardavo.uinfra.device.ContactObject;

import java.util.ArrayList;
import java.util.Arrays;

public class PubnubManager
extends BaseManager {
	/**
	 * Replaced rather than cleared on each subscribe or unSubscribe, so a list fetched earlier
	 * through getParam keeps its older items.
	 */
	public ArrayList<LiveCallMessageItem> param = new ArrayList<>();
	private static final String PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";

	private static final String SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";

	private PubNub pubnub;

	@Override
	protected void init() {


		PNConfiguration pnConfiguration = new PNConfiguration();
		pnConfiguration.setPublishKey(PUBLISH_KEY);
		pnConfiguration.setSubscribeKey(SUBSCRIBE_KEY);
		// Setting "pubnub.origin" (host:port) points the client at a plain-HTTP server instead of the SDK default.
		String origin = System.getProperty("pubnub.origin");
		// Without the property, the SDK's default origin and secure setting are kept.
		if (origin != null) {
			pnConfiguration.setOrigin(origin);
			pnConfiguration.setSecure(false);
		}
		pubnub = new PubNub(pnConfiguration);


		// Only message callbacks act; status and presence events are ignored.
		pubnub.addListener(new SubscribeCallback() {
			@Override
			public void status(PubNub pub, PNStatus status) {

			}

			@Override
			public void message(PubNub pub, final PNMessageResult message) {


				ObjectMapper om = new ObjectMapper();
				// Both LiveCallMessageItem objects built below share this one list.
				final ArrayList<PubnubMessageButtonsItem> buttons = new ArrayList<>();
				try {
					// Maps the JSON message onto PubnubMessageItem; a message that does not map (or
					// lacks a field read below) is skipped after printing the stack trace.
					final PubnubMessageItem item = om.treeToValue(message.getMessage(), PubnubMessageItem.class);
					String msgTitle = item.callerId.textValue().toString();

					// Title precedence: the raw caller id, then the contact's name if the id is a
					// known contact, then the omega string when isOmega is true. For example, a
					// known caller "Ann" with isOmega true ends up titled with the omega string.
					ContactObject contactObject = getManager(ContactsManager.class).getContact(msgTitle);
					if (contactObject != null) {
						msgTitle = contactObject.getContactName();
					}
					if (item.isOmega.asBoolean()) {
						msgTitle = getString(R.string.omega);
					}
					// With no buttons array the list stays empty; findValue also searches nested
					// nodes, and a missing "Text" or "VoiceCommand" throws, which drops the whole
					// message.
					if (item.buttons != null)
						for (JsonNode value : item.buttons) {
							String text = value.findValue("Text").asText();
							String voiceCommand = value.findValue("VoiceCommand").asText();


							buttons.add(new PubnubMessageButtonsItem(text, voiceCommand));
						}
					final LiveCallMessageItem liveCallMessageItem = new LiveCallMessageItem(msgTitle, item.text.textValue(), item.isOmega.asBoolean());

					liveCallMessageItem.setButtons(buttons);
					liveCallMessageItem.setCallerId(item.callerId.textValue());
					liveCallMessageItem.setSessionId(item.sessionId.textValue());
					// Stored before dispatch, so getParam includes it even if no activity handles
					// the event.
					param.add(liveCallMessageItem);
					final String finalMsgTitle = msgTitle;
					// finalMsgTitle exists because the anonymous classes can only capture an
					// effectively final variable.
					postActivityAction(new ActivityStackAction() {
						@Override
						public void execute(BaseActivity activity) {
							activity.dispatchEvent("new msg", PushNotificationListener.class, new Processor<PushNotificationListener>() {
								@Override
								public void process(PushNotificationListener listener) {

									// Each listener gets a fresh item built the same way as the
									// stored one.
									LiveCallMessageItem liveCallMessageItem = new LiveCallMessageItem(finalMsgTitle, item.text.textValue().toString(), item.isOmega.asBoolean());
									liveCallMessageItem.setButtons(buttons);
									liveCallMessageItem.setCallerId(item.callerId.textValue());
									liveCallMessageItem.setSessionId(item.sessionId.textValue());
									listener.OnNewMsgArrived(liveCallMessageItem);
								}
							});
						}
					});
					// TextNode.toString gives the JSON form, so the logged text is in quotes.
					logInfo("Got Message push--> " + item.text.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void presence(PubNub pub, PNPresenceEventResult presence) {

			}
		});
	}


	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<LiveCallMessageItem> getParam() {
		return param;
	}

	/**
	 * Adds one channel; earlier subscriptions are not removed here.
	 */
	public void subscribe(String channel) {
		param = new ArrayList<>();
		pubnub.subscribe()
				.channels(new ArrayList<>(Arrays.asList(channel)))
				.execute();
	}

	public void unSubscribe() {
		// Inline, so a subscribe that follows (a new caller) is not undone by a later unsubscribeAll.
		param = new ArrayList<>();
		pubnub.unsubscribeAll();

	}
}
