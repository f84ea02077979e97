/*
 * Chainable request setup that ends in execute with a response listener.
 */
package com.nu.art.infra.android.managers.http;

public interface IHttpRequest {

	IHttpRequest setUrl(String url);

	IHttpRequest setMethod(HttpMethod method);

	void execute(HttpResponseListener<?> listener);
}
