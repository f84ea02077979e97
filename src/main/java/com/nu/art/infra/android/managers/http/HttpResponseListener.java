package com.nu.art.infra.android.managers.http;

import com.nu.art.infra.android.core.infraApi.InfraApi;

/**
 * Receives the response body converted to T: a String as is, anything else parsed from JSON.
 */
public abstract class HttpResponseListener<T> {

	private final Class<T> responseType;

	protected HttpResponseListener(Class<T> responseType) {
		this.responseType = responseType;
	}

	public abstract void onSuccess(T response);

	public void onError(HttpRequest request) {}

	@SuppressWarnings("unchecked")
	protected T getResponseObject(String responseAsString) {
		if (responseType == String.class)
			return (T) responseAsString;

		return InfraApi.getInstance().getGson().fromJson(responseAsString, responseType);
	}
}
