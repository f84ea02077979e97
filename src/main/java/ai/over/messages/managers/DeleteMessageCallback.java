package ai.over.messages.managers;

import ai.over.messages.network.entities.Messages;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Removes the message locally only when the server answers with success. Retrofit calls onResponse
 * for any HTTP status, so an error status, like onFailure, leaves local data as it is.
 */
class DeleteMessageCallback
		implements Callback<Void> {

	final UserDataManager userDataManager;

	final Messages messages;

	DeleteMessageCallback(UserDataManager userDataManager, Messages messages) {
		this.userDataManager = userDataManager;
		this.messages = messages;
	}

	@Override
	public void onResponse(Call<Void> call, Response<Void> response) {
		if (!response.isSuccessful())
			return;

		userDataManager.manager(CallLogsManager.class)
		               .deleteMsg(messages);

		// The deleted event is dispatched on the UI thread, through an activity action.
		userDataManager.postAction(activity ->
		                                   {
			                                   userDataManager
					                                   .post(() ->
					                                             {
						                                             userDataManager
								                                             .dispatch("message deleted", MessagesDeleteListener.class, listener -> listener.OnMessageDelted());
					                                             });
		                                   });
	}

	@Override
	public void onFailure(Call<Void> call, Throwable t) {

	}
}
