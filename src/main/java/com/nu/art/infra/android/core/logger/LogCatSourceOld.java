/*
 * Reads a previously saved logcat dump from a given file through the inherited reader; exists lets
 * callers hide this source when the file is absent.
 */
package com.nu.art.infra.android.core.logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class LogCatSourceOld
		extends LogSource {

	private final File file;

	public LogCatSourceOld(File file) {
		super("Android Logcat Old");
		this.file = file;
	}

	@Override
	public void init()
			throws Exception {
		reader = new BufferedReader(new FileReader(file));
	}

	@Override
	public void dispose()
			throws Exception {
		if (reader == null)
			return;

		reader.close();
	}

	public boolean exists() {
		return file.exists();
	}
}
