package com.nu.art.infra.android.managers.http;

import com.nu.art.infra.android.core.infraApi.InfraApi;

/**
 * Holds what to send and, once executed, the response code and the time the request took.
 */
public class HttpRequest
	implements IHttpRequest {

	String url;

	HttpMethod method = HttpMethod.Get;

	String body;

	String contentType;

	int responseCode = -1;

	long timeTook;

	@Override
	public IHttpRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	@Override
	public IHttpRequest setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	public HttpRequest setBody(String body, String contentType) {
		this.body = body;
		this.contentType = contentType;
		return this;
	}

	/**
	 * Runs on the HttpManager thread; the listener is called there too.
	 */
	@Override
	public void execute(HttpResponseListener<?> listener) {
		InfraApi.getInstance().getManager(HttpManager.class).execute(this, listener);
	}

	/**
	 * Milliseconds from opening the connection until the response was read or failed.
	 */
	public long getTimeTook() {
		return timeTook;
	}
}
