/*
 * Logging contract with verbose, debug, info, warning and error levels, each taking a plain
 * message or a message with trailing varargs data. Warning and error also accept a message with a
 * Throwable, and error alone accepts a bare Throwable. CustomViewPager implements it by forwarding
 * every call to an AndroidLogger.
 */
package com.nu.art.infra.android.core.logger;

public interface Logger {

	/******************************************************************
	 *************************** VERBOSE ******************************
	 ******************************************************************/
	void logVerbose(String message);

	void logVerbose(String message, Object... additionalDataAtEnd);

	/******************************************************************
	 **************************** DEBUG *******************************
	 ******************************************************************/

	void logDebug(String message);

	void logDebug(String message, Object... additionalDataAtEnd);

	/******************************************************************
	 **************************** INFO *******************************
	 ******************************************************************/

	void logInfo(String message);

	void logInfo(String message, Object... additionalDataAtEnd);

	/******************************************************************
	 **************************** WARNING *****************************
	 ******************************************************************/

	void logWarning(String message);

	/**
	 * A call such as logWarning("x", e) with a Throwable binds to this overload, because Java
	 * prefers a fixed-arity match over the varargs form.
	 */
	void logWarning(String message, Throwable t);

	void logWarning(String message, Object... additionalDataAtEnd);

	/******************************************************************
	 ***************************** ERROR ******************************
	 ******************************************************************/

	void logError(String message);

	/**
	 * Error is the only level with a Throwable-only form.
	 */
	void logError(Throwable t);

	/**
	 * As with logWarning, a Throwable second argument picks this overload over the varargs one.
	 */
	void logError(String message, Throwable t);

	void logError(String message, Object... additionalDataAtEnd);
}
