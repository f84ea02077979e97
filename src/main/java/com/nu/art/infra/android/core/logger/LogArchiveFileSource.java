/*
 * Log source named after a given archive file; init and dispose do nothing, and exists reports
 * whether the file is present.
 */
package com.nu.art.infra.android.core.logger;

import java.io.File;

public class LogArchiveFileSource
		extends LogSource {

	private final File file;

	public LogArchiveFileSource(File file) {
		super(file.getName());
		this.file = file;
	}

	public boolean exists() {
		return file.exists();
	}

	@Override
	public void init()
			throws Exception {
	}

	@Override
	public void dispose()
			throws Exception {
	}
}
