/*
 * Streams live logcat output by launching the logcat command with time-format lines and reading
 * its standard output through the inherited reader; dispose closes that reader and then destroys
 * the process, and skips both if init never ran.
 */
package com.nu.art.infra.android.core.logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogCatSourceLive
		extends LogSource {

	private Process process;

	public LogCatSourceLive() {
		super("Android Logcat Live");
	}

	@Override
	public void init()
			throws IOException {
		process = Runtime.getRuntime().exec("logcat -v time tag");
		reader = new BufferedReader(new InputStreamReader(this.process.getInputStream()));
	}

	@Override
	public void dispose()
			throws IOException {
		if (reader == null)
			return;

		reader.close();
		process.destroy();
	}
}
