/*
 * Base for a named log input: getReader returns whatever BufferedReader a subclass stored in
 * reader, which is null until set.
 */
package com.nu.art.infra.android.core.logger;

import java.io.BufferedReader;

public abstract class LogSource {

	private final String name;

	protected BufferedReader reader;

	public LogSource(String name) {
		this.name = name;
	}

	public abstract void init() throws Exception;

	abstract public void dispose() throws Exception;

	public final BufferedReader getReader() {
		return reader;
	}

	public String getName() {
		return name;
	}
}
