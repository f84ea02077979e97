/*
 * Runs the logcat command and copies its output line by line into a file, replacing any existing
 * one. With continuous false the -d flag makes logcat print its buffer and exit. Otherwise the
 * read loop blocks until the stream ends.
 */
package com.nu.art.infra.android.core.logger;

import com.nu.art.infra.android.core.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatDumper {

	private boolean continuous;

	LogcatDumper(boolean continuous) {
		this.continuous = continuous;
	}

	final void dumpLogcatToFile(File outputFile) {
		Process process = null;
		try {
			// Builds either "logcat -d -v time tag" or "logcat -v time tag"; if exec fails, the
			// method returns without touching the file.
			process = Runtime.getRuntime().exec("logcat " + (continuous ? "" : "-d ") + "-v time tag");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		if (process == null)
			return;

		try {
			BufferedReader consoleOutputPipe = new BufferedReader(new InputStreamReader(process.getInputStream()));

			if (outputFile.exists())
				Tools.delete(outputFile);

			Tools.createNewFile(outputFile);

			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

			String line;
			while ((line = consoleOutputPipe.readLine()) != null) {
				writer.write(line);
				writer.newLine();
				// Flushing after each line puts every line on disk as it arrives, which matters
				// when a continuous dump never ends.
				writer.flush();
			}

			consoleOutputPipe.close();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
