package com.nu.art.infra.android.transaction;

import com.nu.art.infra.android.managers.http.HttpRequest;
import com.nu.art.infra.android.managers.http.IHttpRequest;

/**
 * Base for HTTP transactions; subclasses build their requests from createPlainRequest.
 */
public abstract class JsonTransaction {

	protected IHttpRequest createPlainRequest() {
		return new HttpRequest();
	}
}
