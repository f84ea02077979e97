/*
 * Bound Service base that reads the InfraApi instance and creates its binder once in onCreate.
 * Every later onBind first calls the onBindImpl hook and then returns that same binder. Managers,
 * Gson and event dispatch go through the stored InfraApi, so they work only from onCreate onward.
 * Logging goes to an AndroidLogger named after the subclass.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.nu.art.infra.android.core.interfaces.Infra;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.logger.Logger;
import com.nu.art.infra.android.interfaces.Processor;

public abstract class BaseService
	extends Service
	implements Logger, Infra {

	/**
	 * Non-static inner class, so each binder belongs to an enclosing BaseService; the subclass's
	 * getService returns the service instance that clients use.
	 */
	public abstract class BaseBinder<ServiceType extends Service>
		extends Binder {

		/**
		 * Typed by ServiceType, so clients that bind can get the concrete service class without
		 * casting.
		 */
		public abstract ServiceType getService();
	}

	private InfraApi infraApi;
	/**
	 * Created once per service instance; every client that binds gets this same object.
	 */
	private BaseBinder binder;

	private AndroidLogger logger = new AndroidLogger(getClass().getSimpleName());

	/**
	 * Called once from onCreate, after infraApi is set, so the binder can already use managers.
	 */
	protected abstract BaseBinder createBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		infraApi = InfraApi.getInstance();
		// infraApi is assigned first, so createBinder can use it.
		binder = createBinder();
	}

	/**
	 * Runs on every bind with the binding Intent, before the shared binder is returned.
	 */
	protected void onBindImpl(Intent intent) {
		//Override or do nothing...
	}

	@Override
	public final IBinder onBind(Intent intent) {
		onBindImpl(intent);
		// Returns null if createBinder returned null, and Android then treats the service as not
		// bindable.
		return binder;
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

	@Override
	public <Type extends BaseManager> Type getManager(Class<Type> managerClass) {
		// Passed to InfraApi.getManager; it throws a NullPointerException if called before
		// onCreate has set infraApi.
		return infraApi.getManager(managerClass);
	}

	@Override
	public Gson getGson() {
		return infraApi.getGson();
	}

	protected final <ListenerType> void dispatchEvent(String actionName, Class<ListenerType> listenerType, Processor<ListenerType> listener) {
		// The event name, listener type and processor are passed unchanged to
		// InfraApi.dispatchEvent.
		infraApi.dispatchEvent(actionName, listenerType, listener);
	}
}
