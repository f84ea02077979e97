/*
 * Base for manager objects, giving them shortcuts to the `InfraApi` singleton: resources, `Gson`,
 * other managers, event dispatch, the UI handler, system services and starting activities. `_init`
 * must run before any helper is used, because it assigns `infraApi` and only then calls the
 * subclass's `init`, so `init` can already rely on the helpers. Logging methods come from
 * `AndroidLogger`.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

import com.google.gson.Gson;
import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.core.interfaces._SystemServices;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.utils.ApplicationService;
import com.nu.art.infra.android.interfaces.Processor;

public abstract class ManagerItem
		extends AndroidLogger {

	protected InfraApi infraApi;

	final void _init() {
		// Assigned before `init()` so the subclass can use the helpers during initialization.
		// Before `_init`, every helper that reads `infraApi` throws a `NullPointerException`.
		infraApi = InfraApi.getInstance();
		init();
	}

	protected abstract void init();

	protected final <Manager extends BaseManager> Manager getManager(Class<Manager> managerClass) {
		return infraApi.getManager(managerClass);
	}

	protected final String getString(@StringRes final int resId, final Object... params) {
		return infraApi.getString(resId, params);
	}

	protected final int getColor(@ColorRes final int resId) {
		return infraApi.getResources()
				.getColor(resId);
	}

	/**
	 * The Application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK on
	 * the intent; it is added here.
	 */
	protected final void startActivity(Intent intent) {
		getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	protected final void postActivityAction(ActivityStackAction action) {
		infraApi.postActivityAction(action);
	}

	protected final Gson getGson() {
		return infraApi.getGson();
	}

	@Deprecated
	protected final <ListenerType> void dispatchEventAsAction(String event, Class<ListenerType> listenerType, Processor<ListenerType> processor) {
		infraApi.dispatchEventAsAction(event, listenerType, processor);
	}

	protected final <ListenerType> void dispatchEvent(String event, Class<ListenerType> listenerType, Processor<ListenerType> processor) {
		infraApi.dispatchEvent(event, listenerType, processor);
	}

	protected final <ListenerType> void dispatchManagerEvent(String event, Class<ListenerType> listenerType, Processor<ListenerType> processor) {
		infraApi.dispatchManagerEvent(event, listenerType, processor);
	}

	protected final Handler getUiHandler() {
		return infraApi.getUiHandler();
	}

	public final <Type> Type getSystemService(_SystemServices.ServiceType<Type> serviceType) {
		return infraApi.getSystemService(serviceType);
	}

	protected final Application getApplication() {
		return infraApi.getApplication();
	}

	protected final void postOnUI(Runnable r) {
		getUiHandler().post(r);
	}

	/**
	 * Delay is in milliseconds, as passed to `Handler.postDelayed`.
	 */
	protected final void postOnUI(long delay, Runnable r) {
		getUiHandler().postDelayed(r, delay);
	}

	protected final void removeAction(Runnable r) {
		// Removes pending posts of this exact `Runnable` instance, so a caller must keep the
		// reference it posted.
		getUiHandler().removeCallbacks(r);
	}

	protected final void stopForegroundService(Class<? extends ApplicationService> clazz) {
		infraApi.stopForegroundService(clazz, false);
	}

	protected final void assertMainThread() {
		if (!Tools.isMainThread()) {
			BadImplementationException exception = new BadImplementationException("MUST BE CALLED FROM MAIN THREAD!!!");
			// Logs before throwing so the wrong-thread call is recorded even if the caller catches
			// the exception.
			logError("Called from wrong thread", exception);
			throw exception;
		}
	}
}
