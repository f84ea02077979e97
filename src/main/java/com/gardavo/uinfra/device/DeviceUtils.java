/*
 * Produces a device identifier by trying the IMEI, then the hardware serial, then the Wi-Fi MAC,
 * and keeping the first non-empty one. Each source returns an empty string when its permission is
 * missing or its value is unavailable, so the chain falls through instead of failing.
 */
package com.gardavo.uinfra.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nu.art.infra.android.core.logger.Log;

public class DeviceUtils {

	public static String getDeviceId(Context context) {
		String deviceId = getIMEI(context);
		if (TextUtils.isEmpty(deviceId))
			deviceId = getSerial();
		if (TextUtils.isEmpty(deviceId))
			deviceId = getWifiMACIfOn(context);
		return StringUtils.nullSafe(deviceId);
	}

	public static String getWifiMACIfOn(Context context) {
		if (!ApplicationPermissions.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
			Log.i("DeviceUtils", "No permission to access wifi state");
			return "";
		}

		WifiManager wifimanager = getWifiManager(context);
		if (wifimanager != null) {
			// Android 6 and later give every app the same placeholder MAC: no identifier.
			String mac = wifimanager.getConnectionInfo().getMacAddress();
			return "02:00:00:00:00:00".equals(mac) ? "" : mac;
		}
		return "";
	}

	/**
	 * Returns "" without READ_PHONE_STATE, since getTelephonyManager then gives null, and also
	 * when the platform refuses the read with a SecurityException.
	 */
	@SuppressLint("MissingPermission")
	public static String getIMEI(Context context) {
		TelephonyManager telMgr = getTelephonyManager(context);

		if (telMgr != null) {
			try {
				return telMgr.getDeviceId();
			} catch (SecurityException e) {
				// Android 10 and later keep the IMEI from ordinary apps; getDeviceId falls back.
			}
		}
		return "";
	}

	/**
	 * Returns null without READ_PHONE_STATE, so callers must check for null.
	 */
	public static TelephonyManager getTelephonyManager(Context context) {
		if (!ApplicationPermissions.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			Log.i("DeviceUtils", "No permission to read telephony info");
			return null;
		}

		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static WifiManager getWifiManager(Context context) {
		if (!ApplicationPermissions.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
			Log.i("DeviceUtils", "No permission to read wifi info");
			return null;
		}
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Build.SERIAL is read only from Gingerbread on. Build.UNKNOWN maps to "", so getDeviceId
	 * moves on to the MAC.
	 */
	public static String getSerial() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			return Build.UNKNOWN.equals(Build.SERIAL) ? "" : Build.SERIAL;
		return "";
	}
}
