/*
 * Application base that builds the shared InfraApi during onCreate and sends logging to an
 * AndroidLogger tagged with the subclass's simple name. onCreate creates an InfraApiConfig for
 * this application and lets the subclass fill it in buildInfraApiConfig. It then creates and
 * initializes InfraApi, and only after that calls onPostCreate. isDebug and getManager delegate to
 * the stored InfraApi, so calling them before onCreate has assigned it throws a
 * NullPointerException. attachBaseContext installs MultiDex, and Android calls it before onCreate.
 */
package com.nu.art.infra.android.core.infraApi;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.nu.art.infra.android.core.logger.AndroidLogger;
import com.nu.art.infra.android.core.logger.Logger;

public abstract class BaseApplication
	extends Application
	implements Logger {

	/**
	 * Assigned once in onCreate from InfraApi.createInstance; it stays null until then.
	 */
	private InfraApi infraApi;

	/**
	 * The tag comes from getClass() at construction, so each subclass logs under its own runtime
	 * simple name rather than BaseApplication.
	 */
	private AndroidLogger logger = new AndroidLogger(getClass().getSimpleName());

	/**
	 * This method is called when the Application is first initialized
	 */
	protected abstract void onPostCreate();

	/**
	 * This method is called to supply the {@link InfraApi}, with the settings relevant to this {@link Application}
	 */
	protected abstract void buildInfraApiConfig(InfraApiConfig infraApiConfig);

	protected void setupManagers() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		InfraApiConfig infraApiConfig = new InfraApiConfig(this);
		// createInstance reads the config, so the subclass must finish filling it first.
		buildInfraApiConfig(infraApiConfig);
		infraApi = InfraApi.createInstance(infraApiConfig);
		// init must finish before onPostCreate, because subclass code there reaches managers
		// through this instance.
		infraApi.init();
		// Runs after infraApi is initialized, so isDebug and getManager can be called from here.
		onPostCreate();
	}

	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed here, ahead of onCreate, so classes from secondary dex files can
		// be loaded while InfraApi is being built.
		MultiDex.install(this);
	}

	protected final boolean isDebug() {
		return infraApi.isDebug();
	}

	public final <Type extends BaseManager> Type getManager(Class<Type> manager) {
		return infraApi.getManager(manager);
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
}
