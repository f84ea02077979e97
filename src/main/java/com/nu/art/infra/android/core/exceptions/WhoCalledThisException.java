/*
 * Unchecked exception built from a message, a cause or both; unlike BadImplementationException it
 * has no no-argument constructor.
 */
package com.nu.art.infra.android.core.exceptions;

public class WhoCalledThisException
	extends RuntimeException {

	public WhoCalledThisException(String detailMessage) {
		super(detailMessage);
	}

	public WhoCalledThisException(String message, Throwable cause) {
		super(message, cause);
	}

	public WhoCalledThisException(Throwable cause) {
		super(cause);
	}
}
