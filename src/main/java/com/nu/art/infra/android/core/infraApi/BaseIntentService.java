/*
 * IntentService base that reads the InfraApi instance in onCreate and reaches managers, Gson and
 * event dispatch through it, and it logs through an AndroidLogger named after the subclass. The
 * instance is read with getInstance and not created here, so the service shares the InfraApi that
 * BaseApplication built. infraApi is null until onCreate runs, so getManager, getGson and
 * dispatchEvent work only from onCreate onward, including in onHandleIntent. The logging methods
 * are final, and each one forwards its arguments unchanged to the logger.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.IntentService;

import com.google.gson.Gson;
import com.nu.art.infra.android.core.interfaces.Infra;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.logger.Logger;
import com.nu.art.infra.android.interfaces.Processor;

public abstract class BaseIntentService
	extends IntentService
	implements Logger, Infra {

	/**
	 * Set in onCreate; every Infra method and dispatchEvent dereferences it.
	 */
	private InfraApi infraApi;

	/**
	 * Created at field initialization, before onCreate, so logging works even before infraApi is
	 * set.
	 */
	private AndroidLogger logger = new AndroidLogger(getClass().getSimpleName());

	protected BaseIntentService(String name) {super(name);}

	@Override
	public void onCreate() {
		super.onCreate();
		// super.onCreate runs first so the IntentService worker is set up before the subclass can
		// use infraApi.
		infraApi = InfraApi.getInstance();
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
		// Returns what InfraApi.getManager returns for this class; the lookup itself is done
		// there.
		return infraApi.getManager(managerClass);
	}

	@Override
	public Gson getGson() {
		return infraApi.getGson();
	}

	protected final <ListenerType> void dispatchEvent(String actionName, Class<ListenerType> listenerType, Processor<ListenerType> listener) {
		// The event name, listener type and processor are passed unchanged to
		// InfraApi.dispatchEvent, which decides who receives them and on which thread.
		infraApi.dispatchEvent(actionName, listenerType, listener);
	}
}
