/*
 * Holds the one application-wide hub, which a BaseApplication creates on the UI thread through
 * createInstance from an InfraApiConfig. A later init call reads package metadata, picks the
 * signing certificate and builds managers in their configured order. Managers are kept both in a
 * type-keyed map for lookup and in an ordered list that drives init and event dispatch. Activity
 * lifecycle callbacks feed the current BaseActivity into an ActivityStack, which queues actions
 * until an activity is available and lets foreground changes reach AppForegroundListener managers.
 * Service connections are bound lazily per class and hold queued work until the binder arrives.
 */
package com.nu.art.infra.android.core.infraApi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.exceptions.BadImplementationException;
import com.nu.art.infra.android.core.implementors.ActivityLifeCycleImpl;
import com.nu.art.infra.android.core.interfaces.AppForegroundListener;
import com.nu.art.infra.android.core.interfaces._SystemServices;
import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.logger.Log;
import com.nu.art.infra.android.core.utils.ApplicationService;
import com.nu.art.infra.android.interfaces.Processor;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public class InfraApi
		extends AndroidLogger
		implements InfraApiInterface {

	public static boolean DebugActivityLifeCycle = true;
	/**
	 * Some of the debug flags
	 */
	public static boolean DebugControllerLifeCycle = true;



	/**
	 * The single instance, set only by createInstance; getInstance fails until then.
	 */
	private static InfraApi instance;

	/**
	 * Throws instead of returning null, so a caller that runs before createInstance fails at once.
	 */
	public static InfraApi getInstance() {
		if (instance == null)
			throw new BadImplementationException("MUST NOT CALL THIS API BEFORE CALLING CREATE INSTANCE");

		return instance;
	}

	/**
	 * Must run on the main looper's thread and only once; the constructor's Handler binds to the
	 * calling thread's looper, which is why the UI thread check matters.
	 */
	public static InfraApi createInstance(InfraApiConfig config) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread())
			throw new BadImplementationException("Must be called from UI thread!");

		if (instance != null)
			throw new BadImplementationException("Seriously?? You've already created MiniCy!");

		instance = new InfraApi(config);
		return instance;
	}

	/**
	 * Weak, so this hub does not itself keep the application alive; getApplication returns
	 * whatever the reference holds at the time.
	 */
	private final WeakReference<BaseApplication> applicationRef;

	private final ActivityStack activityStackHandler;

	private final Handler uiHandler;

	/**
	 * One connection per service class, created on first use by getServiceConnection and reused
	 * afterwards.
	 */
	private HashMap<Class<? extends ApplicationService>, GenericServiceConnection<? extends ApplicationService>> serviceConnections = new HashMap<>();

	/**
	 * Each manager is stored under its own class and under every entry of its keys, so a later
	 * manager registered with the same key replaces an earlier one here.
	 */
	private HashMap<Class<?>, BaseManager> managers = new HashMap<>();

	/**
	 * Registration order, which is also the order of init calls, dispatched manager events and
	 * getManagersByType results.
	 */
	private ArrayList<BaseManager> orderedManagers = new ArrayList<>();

	private final ArrayList<Class<? extends BaseManager>> managerTypes;

	/**
	 * Starts true; resolveCertificate overwrites it from the matched certificate and cancelDebug
	 * clears it.
	 */
	private boolean isDebug = true;

	/**
	 * Starts as the configured default and is replaced by the enum constant whose MD5 matches the
	 * app's signing certificate.
	 */
	private Certificate defaultCertificate;

	private final Class<? extends Certificate> certificateType;

	private boolean loaded;

	private Gson gson;

	/**
	 * Copies the config and hooks lifecycle callbacks; managers are not created here but in init.
	 */
	private InfraApi(InfraApiConfig config) {
		if (instance != null)
			throw new BadImplementationException("MUST NOT CREATE THIS CLASS TWICE!!");

		defaultCertificate = config.defaultCertificate;
		certificateType = config.certificateType;
		managerTypes = config.managerTypes;
		applicationRef = new WeakReference<>(config.application);

		// Resume marks a BaseActivity as foreground and pause clears it, so between one activity's
		// pause and the next one's resume the app reads as background; other activity types are
		// ignored.
		config.application.registerActivityLifecycleCallbacks(new ActivityLifeCycleImpl() {
			@Override
			public void onActivityResumed(Activity activity) {
				if (activity instanceof BaseActivity)
					setActivityInForeground((BaseActivity) activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (activity instanceof BaseActivity)
					setActivityInForeground(null);
			}
		});

		// Handler used to post work to the UI thread from other threads.
		uiHandler = new Handler();
		activityStackHandler = new ActivityStack(uiHandler);

		gson = config.gson;
	}

	private AppMeta meta;

	/**
	 * Runs once after construction, in this order: certificate resolution sets logging and debug
	 * state before any manager is created or initialised.
	 */
	void init() {
		if (loaded)
			throw new BadImplementationException("Trying to load Cyborg for the second time!");

		// Reads this package's own metadata; a NameNotFoundException is rethrown as an
		// implementation error.
		try {
			this.meta = new AppMeta();
			this.meta.populate();
		} catch (PackageManager.NameNotFoundException e) {
			throw new BadImplementationException("Can find my own package???");
		}

		resolveCertificate();
		initManagers();

		loaded = true;
	}

	/**
	 * Hashes the bytes with the named MessageDigest algorithm and writes each digest byte as two
	 * lowercase hex digits joined by colons, so bytes 0x0A, 0xFF give 0a:ff. An unknown algorithm
	 * name throws from getInstance.
	 */
	public static String doFingerprint(byte[] sig, String fingerPrintType) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance(fingerPrintType);
		messageDigest.update(sig);
		byte[] digestbytes = messageDigest.digest();
		String fingerPrint = "";
		for (int i = 0; i < digestbytes.length; i++) {
			if (i != 0)
				fingerPrint += ":";

			// Masking with 0xff turns a negative byte such as -1 into 255, so toHexString gives ff
			// instead of ffffffff.
			String hex = Integer.toHexString(digestbytes[i] & 0xff);
			if (hex.length() == 1) {
				// Append leading zero
				fingerPrint += "0";
			}
			fingerPrint += hex;
		}
		return fingerPrint;
	}

	@SuppressLint("PackageManagerGetSignatures")
	private <T extends Enum & Certificate> void resolveCertificate() {
		try {
			PackageInfo info = getApplication().getPackageManager()
					.getPackageInfo(getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signature = info.signatures[0];
			String fingerPrint = doFingerprint(signature.toByteArray(), "MD5");

			logDebug("Found finger print: " + fingerPrint);

			for (Certificate env : (Certificate[]) Tools.getEnumValues(certificateType)) {
				logDebug("Comparing: " + env + "(" + env.getMD5() + ")");
				if (env.getMD5().toLowerCase().equals(fingerPrint.toLowerCase()))
					defaultCertificate = env;
			}

			// An exception anywhere above skips this assignment, so isDebug keeps its earlier
			// value.
			isDebug = defaultCertificate.isDebuggable();
		} catch (Exception e) {
			logInfo("Error getting defaultCertificate, assuming release version...", e);
		} finally {
			// Runs on success and failure alike, applying the chosen certificate's log level to
			// Log.
			logInfo("Found Certificate: " + defaultCertificate.name());
			Log.setShowLogs(defaultCertificate.logLevel());
		}
	}

	public final Certificate getCertificate() {
		return defaultCertificate;
	}

	/**
	 * Instantiates every configured manager type, then lets the application add its own through
	 * setupManagers, and only then calls init on each in registration order, so any manager's init
	 * can look up any other manager.
	 */
	private void initManagers() {
		for (Class<? extends BaseManager> managerType : managerTypes) {
			addManager(managerType);
		}

		applicationRef.get().setupManagers();

		for (BaseManager manager : orderedManagers) {
			manager.init();
		}
	}

	/**
	 * Creates the manager by reflection, hands it this hub, and registers it in the ordered list
	 * and under each of its keys plus its own class. Adding the same class twice makes two
	 * instances, and the map keeps the second.
	 */
	public final <Type extends BaseManager> void addManager(Class<Type> managerType) {
		Type manager = Tools.newInstance(managerType);
		manager.setManager(this);
		orderedManagers.add(manager);
		for (Class<?> key : manager.keys) {
			managers.put(key, manager);
		}
		managers.put(managerType, manager);

		logInfo("Added manager: " + managerType.getSimpleName());
	}

	/**
	 * Checks the map for the requested class and then each superclass until BaseManager, so asking
	 * for B where B extends A returns a manager stored under A. Throws when nothing matches.
	 */
	@Override
	public final <Type extends BaseManager> Type getManager(Class<Type> key) {
		// Walk up the class hierarchy looking for a registered manager
		Class<?> type = key;
		while (type != BaseManager.class) {
			BaseManager manager = managers.get(type);
			if (manager != null)
				return (Type) manager;

			type = type.getSuperclass();
		}

		throw new BadImplementationException("No manager installed for key type: " + key.getName());
	}

	public final PackageManager getPackageManager() {
		return getApplication().getPackageManager();
	}

	public final ContentResolver getContentResolver() {
		return getApplication().getContentResolver();
	}

	@Override
	public final Application getApplication() {
		return applicationRef.get();
	}

	private Looper getMainLooper() {
		return Looper.getMainLooper();
	}

	@SuppressWarnings("deprecation")
	protected final int getColor(@ColorRes int colorResource) {
		return getResources().getColor(colorResource);
	}

	protected final int dpToPx(float dp) {
		return Tools.dpToPx(getResources(), dp);
	}

	@Override
	public String getString(@StringRes int resourceId, Object... args) {
		return getApplication().getString(resourceId, args);
	}

	@Override
	public Spanned getStringAsHtml(@StringRes int resourceId, Object[] args) {
		return Html.fromHtml(getString(resourceId, args));
	}

	/**
	 * Uses the context's getDrawable from Lollipop on and falls back to the deprecated Resources
	 * call on older releases.
	 */
	@Override
	public Drawable getDrawable(@DrawableRes int resourceId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return getApplication().getDrawable(resourceId);

		//noinspection deprecation
		return getApplication().getResources().getDrawable(resourceId);
	}

	public final Gson getGson() {
		return gson;
	}

	/**
	 * True while the ActivityStack holds an activity, which is set on resume and cleared on pause.
	 */
	public final boolean isAppInForeground() {
		return activityStackHandler.getActivity() != null;
	}

	/**
	 * Both the mutable flag and the certificate's own setting must be true.
	 */
	public boolean isDebug() {
		return isDebug && defaultCertificate.isDebuggable();
	}

	/**
	 * Defers dispatchEvent until the ActivityStack runs the queued action with an activity,
	 * instead of dispatching at once.
	 */
	@Deprecated
	final <ListenerType> void dispatchEventAsAction(final String message, final Class<ListenerType> type, final Processor<ListenerType> processor) {
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(BaseActivity activity) {
				dispatchEvent(message, type, processor);
			}
		});
	}

	/**
	 * Managers are notified first, in registration order, then the ActivityStack forwards the same
	 * processor on its side.
	 */
	final <ListenerType> void dispatchEvent(final String message, final Class<ListenerType> type, final Processor<ListenerType> processor) {
		logDebug("DispatchEvent: " + message);
		dispatchManagerEvent(message, type, processor);

		activityStackHandler.dispatchEvent(message, type, processor);
	}

	/**
	 * Calls the processor on each manager whose class implements or extends the listener type; a
	 * Throwable from one manager is logged and the loop goes on with the next.
	 */
	final <ListenerType> void dispatchManagerEvent(final String message, final Class<ListenerType> type, final Processor<ListenerType> processor) {
		for (BaseManager manager : orderedManagers) {
			if (!type.isAssignableFrom(manager.getClass()))
				continue;

			try {
				processor.process((ListenerType) manager);
			} catch (Throwable e) {
				logError("Error processing dispatched ManagerEvent:" +
						 "\n   listenerType: " + type.getSimpleName() +
						 "\n   managerType: " + manager.getClass().getSimpleName(), e);
			}
		}
	}

	private final void showToast(int length, String message) {
		Toast.makeText(getApplication(), message, length).show();
	}

	/**
	 * Shown only while isDebug is true, with a DEBUG prefix.
	 */
	@Override
	public final void toastDebug(String toast) {
		if (!isDebug())
			return;

		toast(Toast.LENGTH_LONG, "DEBUG: " + toast);
	}

	/**
	 * Same condition as toastDebug, but the text is shown without the prefix.
	 */
	public final void toastPreRelease(String toast) {
		if (isDebug())
			toast(Toast.LENGTH_LONG, toast);
	}

	@Override
	public final void toastShort(@StringRes int stringResource, Object... args) {
		toast(Toast.LENGTH_SHORT, stringResource, args);
	}

	@Override
	public final void toastLong(@StringRes int stringResource, Object... args) {
		toast(Toast.LENGTH_LONG, stringResource, args);
	}

	@Override
	public final void toast(int length, @StringRes int stringResource, Object... args) {
		toast(length, getString(stringResource, args));
	}

	/**
	 * A Toast is shown on the main thread, so calls from other threads are posted to the UI
	 * handler instead of run inline.
	 */
	@Override
	public final void toast(final int length, final String message) {
		if (Thread.currentThread() == getApplication().getMainLooper().getThread())
			showToast(length, message);
		else
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					showToast(length, message);
				}
			});
	}

	public final Configuration getConfiguration() {
		return getResources().getConfiguration();
	}

	public final SharedPreferences getSharedPreferences(final String key, final int mode) {
		return getApplication().getSharedPreferences(key, mode);
	}

	public final Resources getResources() {
		return getApplication().getResources();
	}

	@SuppressWarnings("unused")
	public final String getPackageName() {
		return getApplication().getPackageName();
	}

	public final Handler getUiHandler() {
		return uiHandler;
	}

	/**
	 * "startActivity" for internal use only - {@link BaseActivity}. for opening activities - use {@link #openActivityInStack(Intent)}
	 *
	 * @param intent the intent to start as new activity
	 */
	protected final void startActivity(Intent intent) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the application context, not an activity,
		// starts it.
		getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * meta is set in init, so this and getVersionName need init to have run.
	 */
	public final int getVersionCode() {
		return meta.versionCode;
	}

	private class AppMeta {

		private String packageName;
		private int versionCode;
		private String version;
		private String name;

		private void populate()
				throws PackageManager.NameNotFoundException {
			this.packageName = getApplication().getPackageName();
			PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
			ApplicationInfo aInfo = getPackageManager().getApplicationInfo(packageName, 0);
			this.name = aInfo.name;
			this.version = pInfo.versionName;
			this.versionCode = pInfo.versionCode;
		}
	}

	/**
	 * Looks the service up by the key the typed descriptor carries and casts it to that
	 * descriptor's type parameter.
	 */
	public final <_ServiceType> _ServiceType getSystemService(_SystemServices.ServiceType<_ServiceType> systemServiceType) {
		return (_ServiceType) getApplication().getSystemService(systemServiceType.getKey());
	}

	public interface Environment {
		String getBaseUrl();

		String getPrettyName();
	}

	/**
	 * Implemented by an enum whose constants describe signing certificates; resolveCertificate
	 * walks its values and compares getMD5 with the colon-separated hex fingerprint that
	 * doFingerprint produces.
	 */
	public interface Certificate {
		Environment getEnvironment();

		Log.LogLevel logLevel();

		boolean isDebuggable();

		String getMD5();

		String name();

	}

	/**
	 * Queued in the ActivityStack so the launch comes from an activity once one is available, not
	 * from the application context.
	 */
	protected void openActivityInStack(final Intent intent) {
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(BaseActivity activity) {
				activity.startActivity(intent);
			}
		});
	}

	public final void postActivityAction(ActivityStackAction action) {
		activityStackHandler.addItem(action);
	}

	public final void cleanPoolQueue() {
		activityStackHandler.clearPoolQueue();
	}

	public boolean hasActiveActivity() {
		return activityStackHandler.getActivity() != null;
	}

	/**
	 * Compares the foreground state before and after updating the stack and notifies
	 * AppForegroundListener managers only when it flips; swapping one activity for another, or
	 * null for null, sends nothing.
	 */
	public void setActivityInForeground(BaseActivity activity) {
		boolean isAppInForeground = isAppInForeground();
		activityStackHandler.setActivity(activity);
		final boolean _isAppInForeground = isAppInForeground();
		if (_isAppInForeground != isAppInForeground) {
			dispatchManagerEvent("App Foreground state changed: " + (_isAppInForeground ? "Foreground" : "Background"), AppForegroundListener.class, new Processor<AppForegroundListener>() {
				@Override
				public void process(AppForegroundListener listener) {
					listener.onForegroundStateChanged(_isAppInForeground);
				}
			});
		}
	}

	protected void openActivityInStackForResult(final Intent intent, final int requestCode) {
		postActivityAction(new ActivityStackAction() {
			@Override
			public void execute(BaseActivity activity) {
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	public boolean isMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	/**
	 * Blocks until a debugger attaches, but only while isDebug is true.
	 */
	public void waitForDebugger() {
		if (!isDebug())
			return;

		Debug.waitForDebugger();
	}

	/**
	 * Once cleared, isDebug stays false for the rest of the process, as nothing here sets the flag
	 * back.
	 */
	public void cancelDebug() {
		isDebug = false;
	}

	public String getVersionName() {
		return meta.version;
	}

	/**
	 * Queues work on the bound service: once connected, it also starts the service by class and
	 * then promotes it to foreground with the given id and notification.
	 */
	protected <_ServiceType extends ApplicationService> void startForegroundService(final Class<_ServiceType> _ServiceTypeClass, final int id, final Notification notification) {
		GenericServiceConnection<_ServiceType> serviceConnection = getServiceConnection(_ServiceTypeClass);
		serviceConnection.processService(new Processor<_ServiceType>() {
			@Override
			public void process(_ServiceType service) {
				startService(_ServiceTypeClass);
				service.startForeground(id, notification);
			}
		});
	}

	/**
	 * Uses the same cached connection, so the stop also waits until the service is bound.
	 */
	protected <_ServiceType extends ApplicationService> void stopForegroundService(final Class<_ServiceType> _ServiceTypeClass, final boolean removeNotification) {
		GenericServiceConnection<_ServiceType> serviceConnection = getServiceConnection(_ServiceTypeClass);
		serviceConnection.processService(new Processor<_ServiceType>() {
			@Override
			public void process(_ServiceType service) {
				service.stopForeground(removeNotification);
			}
		});
	}

	public void startService(Class<? extends Service> service) {
		Intent intent = new Intent(getApplication(), service);
		getApplication().startService(intent);
	}

	public void stopService(Class<? extends Service> service) {
		Intent intent = new Intent(getApplication(), service);
		getApplication().stopService(intent);
	}

	/**
	 * Binds with BIND_AUTO_CREATE on the first request for a class and caches the connection;
	 * later calls reuse it without binding again.
	 */
	private <_ServiceType extends ApplicationService> GenericServiceConnection<_ServiceType> getServiceConnection(Class<_ServiceType> _ServiceClass) {
		GenericServiceConnection<_ServiceType> serviceConnection = (GenericServiceConnection<_ServiceType>) serviceConnections.get(_ServiceClass);
		if (serviceConnection == null) {
			serviceConnections.put(_ServiceClass, serviceConnection = new GenericServiceConnection<_ServiceType>(_ServiceClass));
			Intent intent = new Intent(getApplication(), _ServiceClass);
			getApplication().bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
		}

		return serviceConnection;
	}

	/**
	 * Holds processors until the binder arrives and then runs them in the order they were added.
	 * Both methods synchronize on the connection, so an action is either queued before the flush
	 * or run directly after it.
	 */
	private class GenericServiceConnection<_ServiceType extends ApplicationService>
			implements ServiceConnection {

		private _ServiceType service;

		private final Class<_ServiceType> serviceType;

		ArrayList<Processor<_ServiceType>> actions = new ArrayList<>();

		private GenericServiceConnection(Class<_ServiceType> serviceType) {
			super();
			this.serviceType = serviceType;
		}

		@Override
		public synchronized void onServiceConnected(ComponentName className, IBinder service) {

			// Expects the binder to be a BaseService.BaseBinder and takes the service object from
			// it.
			BaseService.BaseBinder binder = (BaseService.BaseBinder) service;
			this.service = (_ServiceType) binder.getService();
			logDebug("Service connected, " + serviceType + ": " + this.service.toString().split("@")[1]);
			for (Processor<_ServiceType> action : actions) {
				action.process(this.service);
			}
			actions.clear();
		}

		public final synchronized void processService(Processor<_ServiceType> action) {
			if (service == null) {
				actions.add(action);
				return;
			}

			action.process(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			logDebug("Service disconnected, " + serviceType + ": " + service.toString().split("@")[1]);
		}
	}

	/**
	 * Collects, in registration order, each manager assignable to the given type into an array of
	 * that type.
	 */
	public <Interface> Interface[] getManagersByType(Class<Interface> type) {
		ArrayList<Interface> interfaces = new ArrayList<>();
		for (BaseManager manager : orderedManagers) {
			if (!type.isAssignableFrom(manager.getClass()))
				continue;

			interfaces.add(type.cast(manager));
		}

		return Tools.toArray(interfaces, type);
	}

	/**
	 * Used by dispatcher to collect the controller stack of the active activity
	 */
	final String[] getControllerStack() {
		return activityStackHandler.getActivity().getControllerStack();
	}
}
