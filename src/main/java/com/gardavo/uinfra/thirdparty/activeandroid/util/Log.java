/*
 * Forwards debug logging to android.util.Log and returns its result unchanged.
 */
package com.gardavo.uinfra.thirdparty.activeandroid.util;

public final class Log {

	private Log() {}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}
}
