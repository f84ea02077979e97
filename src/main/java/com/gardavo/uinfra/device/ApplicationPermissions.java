/*
 * Checks runtime permissions through ContextCompat, with a shortcut for the call-log read
 * permission.
 */
package com.gardavo.uinfra.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class ApplicationPermissions {

	/**
	 * True only when the permission is granted at the moment of the call.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasReadCallLog(Context context) {
		return hasPermission(context, Manifest.permission.READ_CALL_LOG);
	}
}
