/*
 * Puts its own crash handler in front of whatever default handler existed when init ran. On each
 * crash it saves a file built from the stack trace plus the attachments gathered from
 * CrashReportListener managers. The same gathering also backs getManagersCrashReport. The report
 * url and crash folder must be set before init for pending files to be sent. The folder is read
 * again at crash time, so setting it later still enables saving.
 */
package com.nu.art.infra.android.managers.crashReport;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.interfaces.Processor;
import com.nu.art.infra.android.managers.http.HttpMethod;
import com.nu.art.infra.android.managers.http.HttpRequest;
import com.nu.art.infra.android.managers.http.HttpResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * On an uncaught exception, writes a JSON crash file into the crash folder and then lets the
 * previous handler run. Crash files left from earlier runs are posted to the report url on init
 * and deleted once accepted.
 */
public class CrashReportManager
	extends BaseManager {

	/**
	 * The prefix and suffix both name new crash files and select which files are sent; changing
	 * either leaves earlier files unsent.
	 */
	private static final String CrashFilePrefix = "crash-";

	private static final String CrashFileSuffix = ".json";

	private File crashFolder;

	private String reportUrl;

	/**
	 * Captured at init so the crash can continue down the chain after the report is written.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;

	public void setCrashFolder(File crashFolder) {
		this.crashFolder = crashFolder;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	@Override
	protected void init() {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				// Any Throwable is caught so that a failure while writing the report still lets
				// the previous handler run.
				try {
					saveCrashReport(thread, e);
				} catch (Throwable t) {
					logError("Failed to save crash report", t);
				}

				if (previousHandler != null)
					previousHandler.uncaughtException(thread, e);
			}
		});

		// Runs after the handler is installed, so a crash during sending is also recorded.
		sendPendingReports();
	}

	/**
	 * The attachments every CrashReportListener manager adds, as JSON.
	 */
	public String getManagersCrashReport() {
		return getGson().toJson(collectAttachments());
	}

	private HashMap<Object, Object> collectAttachments() {
		// Every listener writes into this one map, so a duplicate key keeps only the value from
		// the listener dispatched last.
		final HashMap<Object, Object> attachments = new HashMap<>();
		dispatchManagerEvent("Collecting crash report", CrashReportListener.class, new Processor<CrashReportListener>() {
			@Override
			public void process(CrashReportListener listener) {
				listener.onApplicationCrashed(attachments);
			}
		});
		return attachments;
	}

	private void saveCrashReport(Thread thread, Throwable e)
		throws IOException {
		logError("Application crashed on thread: " + thread.getName(), e);
		// With no folder set, the crash is only logged and nothing is written.
		if (crashFolder == null)
			return;

		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));

		LinkedHashMap<String, Object> report = new LinkedHashMap<>();
		report.put("time", System.currentTimeMillis());
		report.put("thread", thread.getName());
		report.put("stackTrace", stackTrace.toString());
		// Listener attachments are gathered while the process is crashing, so a listener that
		// throws ends the save and is logged by the caller.
		report.put("managers", collectAttachments());

		// The file name uses its own currentTimeMillis call, so it may differ slightly from the
		// time field, giving names like crash-<millis>.json.
		File crashFile = new File(crashFolder, CrashFilePrefix + System.currentTimeMillis() + CrashFileSuffix);
		Tools.createNewFile(crashFile);
		FileOutputStream out = new FileOutputStream(crashFile);
		// The finally block closes the stream even when the write fails.
		try {
			out.write(getGson().toJson(report).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private void sendPendingReports() {
		if (crashFolder == null || reportUrl == null)
			return;

		File[] files = crashFolder.listFiles();
		// listFiles returns null when the path is not a readable directory, and in that case
		// nothing is sent.
		if (files == null)
			return;

		for (final File crashFile : files) {
			String name = crashFile.getName();
			if (!name.startsWith(CrashFilePrefix) || !name.endsWith(CrashFileSuffix))
				continue;

			// The whole file is read as UTF-8; a read failure skips only this file and leaves it
			// for the next launch.
			String body;
			try {
				FileInputStream in = new FileInputStream(crashFile);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					Tools.copyStreamFully(in, bytes);
				} finally {
					in.close();
				}
				body = bytes.toString("UTF-8");
			} catch (IOException e) {
				logError("Failed to read crash report: " + crashFile, e);
				continue;
			}

			// The stored JSON is posted unchanged as the request body.
			HttpRequest request = new HttpRequest().setBody(body, "application/json");
			// Each file gets its own asynchronous request; the callbacks run later on the
			// HttpManager thread, after init has returned.
			request.setUrl(reportUrl).setMethod(HttpMethod.Post).execute(new HttpResponseListener<String>(String.class) {
				@Override
				public void onSuccess(String response) {
					logInfo("Crash report sent: " + crashFile.getName());
					// A file is deleted only after a 2xx response, so failed sends stay in the
					// folder and are retried on the next init.
					if (!crashFile.delete())
						logWarning("Failed to delete sent crash report: " + crashFile);
				}

				@Override
				public void onError(HttpRequest request) {
					logWarning("Failed to send crash report: " + crashFile.getName() + ", will retry on next launch");
				}
			});
		}
	}
}
