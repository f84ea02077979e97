/*
 * Reads the current text log, file index 0 of the writer held by LogManager, through the inherited
 * reader; the archived zip files are not included. dispose closes the reader if one was opened.
 */
package com.nu.art.infra.android.core.logger;

import com.nu.art.infra.android.core.infraApi.InfraApi;

import java.io.BufferedReader;
import java.io.FileReader;

public class LogFileSource
		extends LogSource {

	public LogFileSource() {
		super("Current File Log");
	}

	@Override
	public void init()
			throws Exception {
		LogManager logManager = InfraApi.getInstance().getManager(LogManager.class);
		LogFileWriter logFileWritter = logManager.getLogFileWritter();
		reader = new BufferedReader(new FileReader(logFileWritter.getLogTextFile(0)));
	}

	@Override
	public void dispose()
			throws Exception {
		if (reader == null)
			return;

		reader.close();
	}
}
