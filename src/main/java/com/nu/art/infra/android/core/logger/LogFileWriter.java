/*
 * Appends log text to a numbered file set in one folder, rotating when the current file reaches
 * maxFileSize. File 0 is always the live text file; older content is archived into zips whose
 * indices shift up one on every rotation. init must run before write, and any failure to create,
 * archive or rename disables the writer, so later writes return silently.
 */
package com.nu.art.infra.android.core.logger;

import com.nu.art.infra.android.core.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class LogFileWriter {

	private final String tag = getClass().getSimpleName();

	private boolean enable = true;

	private final File folder;

	private final long maxFileSize;

	private OutputStreamWriter logWriter;

	private long written;

	private final String fileNamePrefix;

	private final int filesCount;

	public LogFileWriter(File folder, String fileNamePrefix, long maxFileSize, int filesCount) {
		this.folder = folder;
		this.maxFileSize = maxFileSize;
		this.fileNamePrefix = fileNamePrefix;
		this.filesCount = filesCount;

	}

	/**
	 * Reuses an existing under-limit file 0 in append mode; a missing or full one triggers a
	 * rotation, which also creates the fresh file.
	 */
	final void init()
			throws IOException {
		androidLog("Starting File logger");
		Tools.mkdir(folder);
		File logTextFile = getLogTextFile(0);

		if (!logTextFile.exists() || logTextFile.length() >= maxFileSize) {
			rotate();
			return;
		}

		if (!logTextFile.exists() && !logTextFile.createNewFile()) {
			disable();
			return;
		}

		/**
		 * We are good current file is the target file
		 */
		createLogWriter(logTextFile);
	}

	/**
	 * Counts bytes in the platform default charset, the same one the writer uses; the flush after
	 * each message keeps the file current for readers.
	 */
	public final synchronized void write(String msg)
			throws IOException {
		if (!enable)
			return;

		logWriter.write(msg);
		logWriter.flush();
		written += msg.getBytes().length;
		if (written >= maxFileSize)
			rotate();
	}

	/**
	 * Shifts from the highest index down so no zip is overwritten before it moves: with filesCount
	 * 3, zip1 becomes zip2, then text0 is zipped and becomes zip1, and file 0 is recreated empty.
	 */
	private void rotate()
			throws IOException {
		androidLog("rotating files");
		for (int i = filesCount - 2; i >= 0; i--) {
			rotateFile(i);
		}

		try {
			dismissLogWriter();

			File logTextFile = getLogTextFile(0);
			if (logTextFile.exists() && !logTextFile.delete() || !logTextFile.createNewFile()) {
				disable();
				return;
			}

			createLogWriter(logTextFile);
		} catch (IOException e) {
			/**
			 * Disabling since we cannot log further
			 */
			disable();
			e.printStackTrace();
		}
	}

	private void androidLog(String msg) {
		android.util.Log.i(tag, msg);
	}

	private void dismissLogWriter() {
		if (logWriter != null)
			try {
				logWriter.flush();
				logWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	private void createLogWriter(File logTextFile)
			throws IOException {
		// written starts at the file's current size, so a file that is being appended to rotates
		// after its remaining room rather than after a full maxFileSize.
		written = logTextFile.length();
		logWriter = new OutputStreamWriter(new FileOutputStream(logTextFile, true));
	}

	private void rotateFile(int position) {
		File text = getLogTextFile(position);
		File zip = getLogZipFile(position);

		try {
			if (!text.exists() && !zip.exists())
				return;

			if (text.exists())
				/**
				 * Archive the text file into the zip of the same position.
				 */
				Tools.archive(zip, text);

			File newFile = getLogZipFile(position + 1);
			if (!zip.renameTo(newFile))
				throw new IOException("Unable to rename file from: " + zip.getName() + " => " + newFile.getName());

		} catch (Exception e) {
			android.util.Log.w(tag, "Cannot rotate file from: " + text.getName() + " ==> " + zip.getName(), e);
			disable();
		}
	}

	public File getLogTextFile(int position) {
		return getFile(position, "txt");
	}

	public File getLogZipFile(int position) {
		return getFile(position, "zip");
	}

	private File getFile(int position, String type) {
		String name = fileNamePrefix + getIndexAsString(position) + "." + type;
		return new File(folder, name);
	}

	public int getFilesCount() {
		return filesCount;
	}

	/**
	 * Zero-pads the index to the digit count of filesCount: filesCount 10 and index 3 give "03".
	 */
	private String getIndexAsString(int index) {
		int fileCountSize = ("" + filesCount).length();
		int logIndexSize = ("" + index).length();
		int dif = fileCountSize - logIndexSize;

		String res = "";
		for (int i = 0; i < dif; i++) {
			res += "0";
		}
		res += index;
		return res;
	}

	private void disable() {
		android.util.Log.w(tag, "DISABLING FILE LOGGER");
		enable = false;
	}

	/**
	 * Lists, for each index, the text file and then the zip, skipping any that do not exist.
	 */
	public final File[] getAllLogFiles()
			throws IOException {
		List<File> files = new ArrayList<>();
		for (int i = 0; i < filesCount; i++) {
			File text = getLogTextFile(i);
			if (text.exists())
				files.add(text);

			File zip = getLogZipFile(i);
			if (zip.exists())
				files.add(zip);
		}

		return Tools.toArray(files, File.class);
	}
}
