/*
 * execute queues the request on one named handler thread. executeSync then opens the connection,
 * writes any body, reads the response text, and records responseCode and timeTook on the request.
 * Finally it converts the text through the listener and calls onSuccess or onError, all on that
 * thread.
 */
package com.nu.art.infra.android.managers.http;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.threads.ThreadsManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Executes HttpRequests over HttpURLConnection on its own thread, one at a time.
 */
public class HttpManager
	extends BaseManager {

	@Override
	protected void init() {}

	/**
	 * Package-private, so callers reach it through HttpRequest.execute.
	 */
	final void execute(final HttpRequest request, final HttpResponseListener<?> listener) {
		// getDefaultHandler returns the same Handler for this name, so all requests share one
		// looper and run in posting order.
		getManager(ThreadsManager.class).getDefaultHandler("HttpManager").post(new Runnable() {
			@Override
			public void run() {
				executeSync(request, listener);
			}
		});
	}

	private <T> void executeSync(HttpRequest request, HttpResponseListener<T> listener) {
		long started = System.currentTimeMillis();
		HttpURLConnection connection = null;
		String response = null;
		try {
			connection = (HttpURLConnection) new URL(request.url).openConnection();
			connection.setRequestMethod(request.method.method);
			// The output stream is opened only when a body is set.
			if (request.body != null) {
				connection.setDoOutput(true);
				if (request.contentType != null)
					connection.setRequestProperty("Content-Type", request.contentType);

				OutputStream out = connection.getOutputStream();
				// The body is encoded as UTF-8, while the Content-Type header is passed as given.
				out.write(request.body.getBytes("UTF-8"));
				out.close();
			}

			// Reading the response code sends the request and waits for the status.
			request.responseCode = connection.getResponseCode();
			// Codes of 400 and above are read from the error stream, which can be null, leaving
			// response null.
			InputStream in = request.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				Tools.copyStreamFully(in, bytes);
				in.close();
				response = bytes.toString("UTF-8");
			}
		} catch (Exception e) {
			logError("Http request failed: " + request.method + " " + request.url, e);
		} finally {
			if (connection != null)
				connection.disconnect();
			// Set in finally, so timeTook is filled in for failed requests too.
			request.timeTook = System.currentTimeMillis() - started;
		}

		// Only 2xx codes go on to conversion: -1, 304 and 404 all call onError with the request.
		if (request.responseCode < 200 || request.responseCode >= 300) {
			logWarning("Http request error(" + request.responseCode + "): " + request.url + "\n" + response);
			listener.onError(request);
			return;
		}

		T responseObject;
		// A conversion failure, such as malformed JSON, is also reported through onError instead
		// of escaping the handler thread.
		try {
			responseObject = listener.getResponseObject(response);
		} catch (Exception e) {
			logError("Failed to convert response of: " + request.url, e);
			listener.onError(request);
			return;
		}

		listener.onSuccess(responseObject);
	}
}
