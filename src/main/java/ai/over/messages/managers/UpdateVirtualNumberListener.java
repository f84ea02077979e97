/*
 * Reports a new virtual number, or the message of a failed update.
 */
package ai.over.messages.managers;

public interface UpdateVirtualNumberListener {
	void onUpdateVirtualNumber(String vNumber);
	void onFailedUpdateVirtualNumber(String message);
}
