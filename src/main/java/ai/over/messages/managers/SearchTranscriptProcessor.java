/*
 * Wraps the results of one transcript search so an event dispatch can deliver them. Process hands
 * each SearchTranscriptListener the same array instance.
 */
package ai.over.messages.managers;

import ai.over.messages.network.entities.Messages;

import com.nu.art.infra.android.interfaces.Processor;

class SearchTranscriptProcessor
		implements Processor<SearchTranscriptListener> {

	final UserDataManager userDataManager;

	final Messages[] results;

	SearchTranscriptProcessor(UserDataManager userDataManager, Messages[] results) {
		this.userDataManager = userDataManager;
		this.results = results;
	}

	@Override
	public void process(SearchTranscriptListener processable) {
		processable.OnSearchTranscriptResults(results);
	}
}
