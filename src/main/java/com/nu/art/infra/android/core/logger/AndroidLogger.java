/*
 * Adapts the Logger interface onto the static Log facade, sending every call with this instance's
 * tag, which defaults to the simple name of the runtime class so subclasses get their own tag
 * without passing one.
 */
package com.nu.art.infra.android.core.logger;

public class AndroidLogger
		implements Logger {

	protected String tag = getClass().getSimpleName();

	public AndroidLogger() {
	}

	public AndroidLogger(String tag) {
		this.tag = tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public final void logVerbose(String message) {
		Log.v(tag, message);
	}

	@Override
	public final void logDebug(String message) {
		Log.d(tag, message);
	}

	@Override
	public final void logInfo(String message) {
		Log.i(tag, message);
	}

	@Override
	public final void logWarning(String message) {
		Log.w(tag, message);
	}

	@Override
	public final void logError(String message) {
		Log.e(tag, message);
	}

	@Override
	public final void logError(String message, Throwable e) {
		Log.e(tag, message, e);
	}

	@Override
	public final void logWarning(String message, Throwable e) {
		Log.w(tag, message, e);
	}

	/**
	 * The varargs overloads run the message through String.format before logging, so a literal
	 * percent sign in the message must be doubled, e.g. "50%% done".
	 */
	@Override
	public final void logVerbose(String message, Object... args) {
		Log.v(tag, String.format(message, args));
	}

	@Override
	public final void logDebug(String message, Object... args) {
		Log.d(tag, String.format(message, args));
	}

	@Override
	public final void logInfo(String message, Object... args) {
		Log.i(tag, String.format(message, args));
	}

	@Override
	public final void logWarning(String message, Object... args) {
		Log.w(tag, String.format(message, args));
	}

	@Override
	public final void logError(String message, Object... args) {
		Log.e(tag, String.format(message, args));
	}

	@Override
	public final void logError(Throwable e) {
		Log.e(tag, e);
	}
}
