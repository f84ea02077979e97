/*
 * Unchecked exception for code used against its contract; BaseManager.assertMainThread throws it
 * when called from a thread other than the main thread.
 */
package com.nu.art.infra.android.core.exceptions;

public class BadImplementationException
	extends RuntimeException {

	public BadImplementationException() {
	}

	public BadImplementationException(String detailMessage) {
		super(detailMessage);
	}

	public BadImplementationException(String message, Throwable cause) {
		super(message, cause);
	}

	public BadImplementationException(Throwable cause) {
		super(cause);
	}
}
