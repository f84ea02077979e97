/*
 * Base for push services, where subclasses supply registerToService to obtain a device token. init
 * creates the stored token preference and calls register. register posts retrieveToken to a
 * handler, which stores a changed token and dispatches it to PushTokenUpdatedListener. Incoming
 * messages handed to onReceivedPush go to OnPushReceivedListener.
 */
package com.nu.art.infra.android.managers;

import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.interfaces.Processor;
import com.nu.art.infra.android.managers.preferences.PreferencesManager;
import com.nu.art.infra.android.managers.threads.ThreadsManager;

public abstract class PushManager
	extends BaseManager
{

	// ######################## Members ########################

	public PreferencesManager.StringPreference deviceCloudRegId;

	@Override
	protected void init()
	{
		PreferencesManager manager = getManager(PreferencesManager.class);
		// This preference must exist before register below, since retrieveToken compares against
		// it.
		deviceCloudRegId = manager.new StringPreference("deviceCloudRegId", null);
		register();
	}

	// ######################## Public Methods ########################

	public final void register()
	{
		// registerToService runs on this handler instead of on the calling thread.
		getManager(ThreadsManager.class).getDefaultHandler("Push RegId Fetcher").post(new Runnable()
		{
			@Override
			public void run()
			{
				retrieveToken();
			}
		});
	}

	private void retrieveToken()
	{
		String token;
		try
		{
			token = registerToService();
		}
		catch (Exception e)
		{
			// On failure the stored id stays as it was and no event is sent.
			logError("Failed to retrieve register Token", e);
			return;
		}

		// An unchanged token sends nothing. A null token never matches here, so it is stored and
		// dispatched.
		if (token != null && token.equals(deviceCloudRegId.get()))
			return;

		deviceCloudRegId.set(token);
		dispatchUpdateCloudTokenToServer(token);
	}

	public void dispatchUpdateCloudTokenToServer(final String cloudToken)
	{
		dispatchManagerEvent("Register push token to server", PushTokenUpdatedListener.class, new Processor<PushTokenUpdatedListener>()
		{
			@Override
			public void process(PushTokenUpdatedListener listener)
			{
				listener.onCloudPushTokenUpdated(cloudToken);
			}
		});
	}

	public final void onReceivedPush(final String messageAsString)
	{
		logDebug("Got push: " + messageAsString);
		dispatchManagerEvent("Got push", OnPushReceivedListener.class, new Processor<OnPushReceivedListener>()
		{
			@Override
			public void process(OnPushReceivedListener listener)
			{
				listener.onReceivedPush(messageAsString);
			}
		});
	}

	// ######################## Abstract Methods ########################

	protected abstract String registerToService()
		throws Exception;

	// ######################## Listeners ########################

	public interface OnPushReceivedListener
	{

		void onReceivedPush(String message);
	}

	public interface PushTokenUpdatedListener
	{

		void onCloudPushTokenUpdated(String cloudToken);
	}
}
