/*
 * Callback that reports a forwarding number and whether forwarding is on.
 */
package ai.over.messages.managers.telephony;

public interface CallForwardingStateChangedListener {
	void onCallForwardingStateChanged(String forwardNumber, boolean enabled);
}
