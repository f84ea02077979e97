/*
 * Turns a null string into an empty one; other strings pass through unchanged.
 */
package com.gardavo.uinfra.device;

public class StringUtils {

	public static String nullSafe(String s) {
		return s == null ? "" : s;
	}
}
