/*
 * Declares a single no-argument callback, OnMessageDelted, for implementers.
 */
package ai.over.messages.managers;

public interface MessagesDeleteListener {
    void OnMessageDelted();
}
