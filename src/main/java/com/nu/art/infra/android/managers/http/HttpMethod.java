/*
 * HTTP verbs a request may use, each holding the exact method string.
 */
package com.nu.art.infra.android.managers.http;

public enum HttpMethod {
	Get("GET"),
	Post("POST"),
	;

	final String method;

	HttpMethod(String method) {
		this.method = method;
	}
}
