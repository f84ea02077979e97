/*
 * BroadcastReceiver base whose final onReceive(Context, Intent) reads the InfraApi instance on
 * each broadcast and then hands only the Intent to the subclass. Managers, Gson, the application
 * and event dispatch all go through that stored instance, so they work only during or after the
 * first onReceive call. Logging goes to an AndroidLogger named after the subclass. getApplication
 * casts the InfraApi application to BaseApplication, which requires the app to extend it.
 */
package com.nu.art.infra.android.core.infraApi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.logger.Logger;
import com.nu.art.infra.android.interfaces.Processor;

public abstract class BaseReceiver
	extends BroadcastReceiver
	implements Logger {

	/**
	 * Null until the first broadcast arrives; it is then refreshed from InfraApi.getInstance on
	 * every later broadcast.
	 */
	private InfraApi infraApi;

	/**
	 * Built when the receiver is constructed, so logging is available before infraApi is set.
	 */
	private AndroidLogger logger = new AndroidLogger(getClass().getSimpleName());

	/**
	 * Subclass hook; the Context argument is dropped, so the subclass reaches the app through
	 * getApplication or the managers.
	 */
	protected abstract void onReceive(Intent intent);

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Assigned before the hook runs, so the subclass can use managers and dispatch from its
		// first line.
		infraApi = InfraApi.getInstance();
		onReceive(intent);
	}

	protected final BaseApplication getApplication() {
		// Throws ClassCastException if the application class does not extend BaseApplication.
		return (BaseApplication) infraApi.getApplication();
	}

	@Override
	public final void logVerbose(String message) {
		logger.logVerbose(message);

	}

	@Override
	public final void logDebug(String message) {
		logger.logDebug(message);
	}

	@Override
	public final void logInfo(String message) {
		logger.logInfo(message);
	}

	@Override
	public final void logWarning(String message) {
		logger.logWarning(message);
	}

	@Override
	public final void logError(String message) {
		logger.logError(message);
	}

	@Override
	public final void logError(String message, Throwable exception) {
		logger.logError(message, exception);
	}

	@Override
	public final void logWarning(String message, Throwable e) {
		logger.logWarning(message, e);
	}

	@Override
	public final void logVerbose(String message, Object... params) {
		logger.logVerbose(message, params);

	}

	@Override
	public final void logDebug(String message, Object... params) {
		logger.logDebug(message, params);
	}

	@Override
	public final void logInfo(String message, Object... params) {
		logger.logInfo(message, params);
	}

	@Override
	public final void logWarning(String message, Object... params) {
		logger.logWarning(message, params);
	}

	@Override
	public final void logError(String message, Object... params) {
		logger.logError(message, params);
	}

	@Override
	public final void logError(Throwable exception) {
		logger.logError(exception);
	}

	public <Type extends BaseManager> Type getManager(Class<Type> managerClass) {
		// Passed to InfraApi.getManager; it throws a NullPointerException if called before
		// onReceive has set infraApi.
		return infraApi.getManager(managerClass);
	}

	public Gson getGson() {
		return infraApi.getGson();
	}

	protected final <ListenerType> void dispatchEvent(String actionName, Class<ListenerType> listenerType, Processor<ListenerType> listener) {
		// Sent through dispatchEvent, unlike dispatchManagerEvent below; both pass their arguments
		// unchanged to InfraApi.
		infraApi.dispatchEvent(actionName, listenerType, listener);
	}

	protected final <ListenerType> void dispatchManagerEvent(String actionName, Class<ListenerType> listenerType, Processor<ListenerType> listener) {
		// Goes to InfraApi.dispatchManagerEvent, a separate dispatch path from dispatchEvent.
		infraApi.dispatchManagerEvent(actionName, listenerType, listener);
	}
}
