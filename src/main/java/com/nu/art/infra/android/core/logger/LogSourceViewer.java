/*
 * Builds one LogFilter over every log input: live logcat, the current log file, the dumped logcat
 * file when given, and one archive source per file the writer counts. It then selects the current
 * log file source. It also holds a viewer text size in sp.
 */
package com.nu.art.infra.android.core.logger;

import java.io.File;

public class LogSourceViewer {

	private static final int DEFAULT_TEXT_SIZE_SP = 10;

	private static final int MAX_TEXT_SIZE_SP = 24;

	private static final int MIN_TEXT_SIZE_SP = 4;

	private LogFilter filter;

	private float textSizeSp = DEFAULT_TEXT_SIZE_SP;

	LogSourceViewer(LogFileWriter fileWriter, File logcatDumpingFile) {
		filter = new LogFilter();

		LogCatSourceLive logCatSourceLive = new LogCatSourceLive();
		filter.addLogSource(logCatSourceLive);

		LogFileSource logFileSource = new LogFileSource();
		filter.addLogSource(logFileSource);

		if (logcatDumpingFile != null) {
			LogCatSourceOld logcatSource = new LogCatSourceOld(logcatDumpingFile);
			filter.addLogSource(logcatSource);
		}

		// Without a file writer no archive sources are added; otherwise getLogZipFile(i) is read
		// for each index below getFilesCount().
		if (fileWriter != null) {
			for (int i = 0; i < fileWriter.getFilesCount(); i++) {
				File logZipFile = fileWriter.getLogZipFile(i);
				LogArchiveFileSource logFileArchiveSource = new LogArchiveFileSource(logZipFile);
				filter.addLogSource(logFileArchiveSource);
			}
		}

		filter.selectReader(logFileSource);
	}

	public final void changeTextSize(float textSizeInSp) {
		// Values outside 4–24 sp are ignored rather than clamped; for example, 30 leaves the size
		// unchanged.
		if (textSizeInSp < MIN_TEXT_SIZE_SP)
			return;

		if (textSizeInSp > MAX_TEXT_SIZE_SP)
			return;

		textSizeSp = textSizeInSp;
	}

	public final LogFilter getFilter() {
		return filter;
	}

	public final float getTextSize() {
		return textSizeSp;
	}

	public interface LogViewerFilterChangedListener {

		void onFilterChanged();

		void onSourceChanged();

	}
}
