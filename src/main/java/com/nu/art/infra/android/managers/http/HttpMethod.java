package com.nu.art.infra.android.managers.http;

public enum HttpMethod {
	Get("GET"),
	Post("POST"),
	Put("PUT"),
	Delete("DELETE"),
	;

	final String method;

	HttpMethod(String method) {
		this.method = method;
	}
}
