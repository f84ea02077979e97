/*
 * Receives the array of messages that a transcript search returned.
 */
package ai.over.messages.managers;

import ai.over.messages.network.entities.Messages;

public interface SearchTranscriptListener
{
	void OnSearchTranscriptResults(Messages[] results);
}
