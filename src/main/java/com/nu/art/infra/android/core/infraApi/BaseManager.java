/*
 * Abstract base for application managers, each of which is also an AndroidLogger. A manager is
 * first constructed, which records its runtime class in keys. InfraApi then injects itself through
 * the package-private setManager. Nearly every helper delegates to that injected infraApi: system
 * services, other managers, Gson, event dispatch, toasts, preferences and foreground services. Any
 * helper called before setManager, including from a constructor, throws a NullPointerException.
 * The UI helpers post to the handler from getUiHandler; runOnUI runs inline when already on the
 * main thread and posts otherwise.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.Application;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.StringRes;

import com.google.gson.Gson;
import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.core.interfaces._SystemServices;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.utils.ApplicationService;
import com.nu.art.infra.android.interfaces.Function;
import com.nu.art.infra.android.interfaces.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public abstract class BaseManager
	extends AndroidLogger
	implements _SystemServices {

	/**
	 * Shared by every manager; getNextRandomPositiveShort draws from it.
	 */
	public static final Random UtilsRandom = new Random();

	protected InfraApi infraApi;

	/**
	 * Returns a nonnegative random short value.
	 */
	public static short getNextRandomPositiveShort() {
		// nextInt(Short.MAX_VALUE) returns 0 to 32766, so the cast to short never overflows into a
		// negative value; 32767 itself is never returned.
		return (short) UtilsRandom.nextInt(Short.MAX_VALUE);
	}

	/**
	 * Package-visible list of manager classes, starting empty and filled by the constructor and
	 * addKey; for a subclass Foo it begins as [Foo].
	 */
	Class<?>[] keys = new Class[0];

	protected BaseManager() {
		// getClass() gives the concrete subclass, so each manager's own type is always the first
		// key.
		addKey(getClass());
	}

	protected final void addKey(Class<? extends BaseManager> managerType) {
		// Tools.append returns a new array that replaces keys; calling addKey with an existing
		// type is not checked here, so that type is appended a second time.
		keys = Tools.append(keys, managerType);
	}

	protected abstract void init();

	@SuppressWarnings("unchecked")
	protected final <Type extends ManagerItem> Type initItem(Class<Type> itemType) {
		// The item is created reflectively by Tools.newInstance, so itemType needs a constructor
		// that Tools.newInstance can invoke.
		Type item = Tools.newInstance(itemType);
		// _init runs before the item is returned, so callers always receive an initialized item.
		item._init();
		return item;
	}

	protected final void loadNativeLibrary(String libraryName) {
		logInfo("Loading native lib: " + libraryName);
		// System.loadLibrary throws UnsatisfiedLinkError if the library cannot be found; the info
		// log comes first so the name appears even then.
		System.loadLibrary(libraryName);
	}

	@Override
	public final <Service> Service getSystemService(ServiceType<Service> serviceType) {
		return infraApi.getSystemService(serviceType);
	}

	protected final <Manager extends BaseManager> Manager getManager(Class<Manager> clazz) {
		return infraApi.getManager(clazz);
	}

	protected Application getApplication() {
		return infraApi.getApplication();
	}

	protected final Gson getGson() {
		return infraApi.getGson();
	}

	@Deprecated
	protected final <ListenerType> void dispatchEventAsAction(String actionName, Class<ListenerType> listenerType, Processor<ListenerType> listener) {
		infraApi.dispatchEventAsAction(actionName, listenerType, listener);
	}

	protected final <ListenerType> void dispatchEvent(String actionName, Class<ListenerType> listenerType, Processor<ListenerType> listener) {
		infraApi.dispatchEvent(actionName, listenerType, listener);
	}

	protected final <ListenerType> void dispatchManagerEvent(String actionName, Class<ListenerType> listenerType, Processor<ListenerType> listener) {
		infraApi.dispatchManagerEvent(actionName, listenerType, listener);
	}

	protected final Handler getUiHandler() {
		return infraApi.getUiHandler();
	}

	protected final void postOnUI(Runnable runnable) {
		getUiHandler().post(runnable);
	}

	protected final void postOnUI(long delay, Runnable runnable) {
		// Handler.postDelayed takes the runnable first and the delay second, the reverse of this
		// method's parameters; the delay is in milliseconds.
		getUiHandler().postDelayed(runnable, delay);
	}

	protected final void removeAction(Runnable runnable) {
		// Removes only pending posts of this exact runnable from the UI handler; a runnable that
		// is already running is not stopped.
		getUiHandler().removeCallbacks(runnable);
	}

	protected final boolean isDebug() {
		return infraApi.isDebug();
	}

	public final String getString(@StringRes int stringRes, Object... params) {
		// Formats with the application resources, so params fill the format arguments of
		// stringRes.
		return getApplication().getString(stringRes, params);
	}

	protected final PackageManager getPackageManager() {
		return getApplication().getPackageManager();
	}

	protected final SharedPreferences getSharedPreferences(String name, int mode) {
		return infraApi.getSharedPreferences(name, mode);
	}

	protected final void postActivityAction(ActivityStackAction action) {
		infraApi.postActivityAction(action);
	}

	protected final ContentResolver getContentResolver() {
		return infraApi.getContentResolver();
	}

	/**
	 * Package-private injection point; it must run before any delegating helper is used.
	 */
	void setManager(InfraApi infraApi) {
		this.infraApi = infraApi;
	}

	protected final void toast(int duration, String message) {
		infraApi.toast(duration, message);
	}

	protected final void toastDebug(String message) {
		infraApi.toastDebug(message);
	}

	protected final void toastPreRelease(String message) {
		infraApi.toastPreRelease(message);
	}

	protected final void toastShort(@StringRes int stringRes, Object... params) {
		infraApi.toastShort(stringRes, params);
	}

	protected final void toastLong(@StringRes int stringRes, Object... params) {
		infraApi.toastLong(stringRes, params);
	}

	protected final void toast(int duration, @StringRes int stringRes, Object... params) {
		// Unlike toastShort and toastLong, this formats the string here and passes finished text
		// to InfraApi.toast.
		infraApi.toast(duration, getString(stringRes, params));
	}

	protected final void startForegroundService(Class<? extends ApplicationService> service, int notificationId, Notification notification) {
		infraApi.startForegroundService(service, notificationId, notification);
	}

	protected final void stopForegroundService(Class<? extends ApplicationService> service, boolean removeNotification) {
		infraApi.stopForegroundService(service, removeNotification);
	}

	public <T> T loadAsset(String assetId, final Function<InputStream, T> copier)
		throws IOException {
		// The asset stream is opened and passed straight to copier.map, whose result is returned;
		// an IOException from open propagates to the caller.
		return copier.map(getApplication().getAssets().open(assetId));
	}

	protected final String[] getControllerStack() {
		return infraApi.getControllerStack();
	}

	protected final void runOnUI(Runnable impl) {
		// On the main thread the runnable runs synchronously, before runOnUI returns; otherwise it
		// is queued and runs later.
		if (Tools.isMainThread()) {
			impl.run();
			return;
		}
		postOnUI(impl);
	}

	protected final void assertMainThread() {
		if (Tools.isMainThread())
			return;

		// Thrown rather than logged, so an off-thread call fails at once in both debug and release
		// builds.
		throw new BadImplementationException("MUST BE CALLED FROM MAIN THREAD!!!");
	}
}
