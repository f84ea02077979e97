/*
 * Manages app logging: it points the log writer at rotating files under a logs folder, dumps the
 * system logcat into a file on a background handler, builds a viewer over those sources, and mails
 * the logs together with a modules report. The folder is the app's files directory from init
 * unless setLogsFolder replaces it, and every path is built from it at call time. So the folder
 * must be set before the file logger is enabled, a dump is started or the viewer is first
 * requested. The crash callback starts a one-shot dump and blocks on this object's monitor until
 * the dump's runnable sets logcatDumped and notifies.
 */
package com.nu.art.infra.android.core.logger;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.nu.art.infra.android.core.Tools;
import com.nu.art.infra.android.core.infraApi.BaseManager;
import com.nu.art.infra.android.managers.AppDetailsManager;
import com.nu.art.infra.android.managers.ExternalAppsManager;
import com.nu.art.infra.android.managers.RuntimePermissionManager;
import com.nu.art.infra.android.managers.crashReport.CrashReportListener;
import com.nu.art.infra.android.managers.crashReport.CrashReportManager;
import com.nu.art.infra.android.managers.threads.ThreadsManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class LogManager
	extends BaseManager
	implements CrashReportListener {

	/**
	 * Default number of log files that enableFileLoggerDefault hands to LogFileWriter.
	 */
	private static final int MAX_LOG_FILES = 20;

	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes, the per-file size limit used by enableFileLoggerDefault.
	 */
	private static final long MAX_LOG_FILE_SIZE_IN_BYTES = 4 * 1024 * 1024;

	public static String FILE_ATTACHMENT = "crash_report_attachment.txt";

	private File logsFolder;

	/**
	 * Non-null once any dump has been started; startLogcatDumping and onApplicationCrashed both
	 * return early when it is set, so a later call starts nothing new.
	 */
	private LogcatDumper logcatDumper;

	private LogSourceViewer logSourceViewer;

	/**
	 * Null until an enable method succeeds; while it is null, prepareLogsZip returns null and the
	 * viewer gets no archive sources.
	 */
	private LogFileWriter logFileWriter;

	/**
	 * Set under this manager's monitor once the one-shot dump has ended.
	 */
	private boolean logcatDumped;

	@Override
	protected void init() {
		logsFolder = getApplication().getFilesDir();
	}

	public void setLogsFolder(File logsFolder) {
		this.logsFolder = logsFolder;
	}

	/**
	 * Built once and cached, so it keeps the writer that existed at the first call; enabling the
	 * file logger afterwards adds no archive sources to it.
	 */
	public final LogSourceViewer getLogSourceViewer() {
		if (logSourceViewer == null)
			logSourceViewer = new LogSourceViewer(logFileWriter, getLogcatDumpingFile());

		return logSourceViewer;
	}

	public final LogFileWriter getLogFileWritter() {
		return logFileWriter;
	}

	public void enableFileLogger(long maxLogFileSizeInBytes, int maxLogFilesCount) {
		try {
			// Rotating files go into a "Logs" subfolder, for example <files dir>/Logs, while the
			// logcat dump file stays directly in logsFolder.
			File logsFolder = new File(this.logsFolder + "/Logs");
			logFileWriter = new LogFileWriter(logsFolder, "debug-log", maxLogFileSizeInBytes, maxLogFilesCount);
			Log.setLoggerWriter(logFileWriter);
		} catch (IOException e) {
			// When the writer cannot be created the field keeps its previous value and Log's
			// writer is not replaced.
			logError("Failed to create log file", e);
		}
	}

	public void enableFileLoggerDefault() {
		try {
			File logsFolder = new File(this.logsFolder + "/Logs");
			logFileWriter = new LogFileWriter(logsFolder, "debug-log", MAX_LOG_FILE_SIZE_IN_BYTES, MAX_LOG_FILES);
			Log.setLoggerWriter(logFileWriter);
		} catch (IOException e) {
			logError("Failed to create log file", e);
		}
	}

	@Override
	public void onApplicationCrashed(HashMap<Object, Object> crashReportAttachments) {
		// If a dump was started earlier, including a continuous one, the crash path returns at
		// once without waiting for anything.
		if (logcatDumper != null)
			return;

		synchronized (this) {
			// Non-continuous means logcat -d, which prints the buffer and exits, so the runnable
			// reaches its notify. The dump is started while holding the lock and the runnable
			// cannot set the flag until wait() releases it, so the notify cannot be missed.
			startLogcatDumpingImpl(false);
			try {
				while (!logcatDumped)
					wait();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the crash path then carries on with the
				// dump possibly unfinished.
				e.printStackTrace();
			}
		}
	}

	private void startLogcatDumpingImpl(boolean continuous) {
		ThreadsManager threadsManager = getManager(ThreadsManager.class);
		// The dump runs on the ThreadsManager handler named "dumpLogcat", not on the calling
		// thread.
		Handler dumpLogcatHandler = threadsManager.getDefaultHandler("dumpLogcat");
		// Assigned before posting because the runnable reads the field when it runs.
		logcatDumper = new LogcatDumper(continuous);
		dumpLogcatHandler.post(new Runnable() {
			@Override
			public void run() {
				// In continuous mode this call returns only when the logcat stream ends. Until
				// then the notify below is not reached; if the dump throws, it still is.
				try {
					logcatDumper.dumpLogcatToFile(getLogcatDumpingFile());
				} finally {
					synchronized (LogManager.this) {
						logcatDumped = true;
						LogManager.this.notify();
					}
				}
			}
		});
	}

	@NonNull
	private File getLogcatDumpingFile() {
		return new File(logsFolder, "debug-logcat.txt");
	}

	public void startLogcatDumping(boolean continuous) {
		if (logcatDumper != null)
			return;

		startLogcatDumpingImpl(continuous);
	}

	/**************************************** EVENTS ****************************************/

	public void dispatchFilterChanged() {
		dispatchEvent("onFilterChanged", LogSourceViewer.LogViewerFilterChangedListener.class, listener -> listener.onFilterChanged());
	}

	public void dispatchSourceChanged() {
		dispatchEvent("onSourceChanged", LogSourceViewer.LogViewerFilterChangedListener.class, listener -> listener.onSourceChanged());
	}
	/**************************************** EVENTS ****************************************/

	public final void sendLogs(final String email) {
		sendLogs(email, "Bug Report " + UUID.randomUUID().toString(), true);
	}

	/**
	 * @param email
	 * @param subject
	 * @param withAttachments when false, opens the email activity without attaching the logs
	 */
	public final void sendLogs(final String email, final String subject, final boolean withAttachments) {
		// A null email falls back to a fixed address.
		final String finalEmail = email == null ? "bug-report@logs.example" : email;

		if (!withAttachments) {
			// No storage permission is requested on this path because nothing is read or written.
			getManager(ExternalAppsManager.class).openEmailActivity("Choose an app", finalEmail, subject, "");
			return;
		}

		RuntimePermissionManager.PermissionResultListener permissionListener = new RuntimePermissionManager.PermissionResultListener() {
			@Override
			public void onAllPermissionsGranted() {

				postOnUI(new Runnable() {
					@Override
					public void run() {
						AppDetailsManager detailsManager = getManager(AppDetailsManager.class);
						File outputDirectory = new File(detailsManager.getExternalAppDirectory(), "logsOutput");

						try {
							// The output folder is wiped on every send so only this send's files
							// are attached; a failed delete shows a debug toast and aborts the
							// send.
							Tools.delete(outputDirectory);
						} catch (IOException e) {
							e.printStackTrace();
							toastDebug("Failed to send logs");
							return;
						}

						outputDirectory.mkdirs();

						// Both helpers return null on an IO failure, and prepareLogsZip also when the
						// file logger was never enabled; that null is passed on to openEmailActivity as is.
						final File logsZip = prepareLogsZip(outputDirectory);

						final File modulesReportFile = prepareModulesStateReport(outputDirectory);

						final ExternalAppsManager externalAppsManager = getManager(ExternalAppsManager.class);
						externalAppsManager.openEmailActivity("Choose an app", finalEmail, subject, "", ExternalAppsManager.EmailBodyType.Html, logsZip, modulesReportFile);
					}
				});

			}

			@Override
			public void onCheckDontAskAgain() {
			}

			@Override
			public void onPermissionsRejected(String[] deniedPermissions) {
			}
		};

		RuntimePermissionManager permissionManager = getManager(RuntimePermissionManager.class);
		// The attachment work runs only from onAllPermissionsGranted, posted to the UI thread; the
		// other two callbacks do nothing.
		permissionManager.requestPermission(permissionListener, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	private File prepareModulesStateReport(File outputDirectory) {
		CrashReportManager crashReportManager = getManager(CrashReportManager.class);
		// The report text is turned into bytes with String.getBytes(), which uses the platform
		// default charset.
		String report = crashReportManager.getManagersCrashReport();

		File modulesReportFile = new File(outputDirectory, "modules-report.json");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(modulesReportFile);
			Tools.copyStreamFully(new ByteArrayInputStream(report.getBytes()), fos);
			fos.close();
			return modulesReportFile;
		} catch (IOException e) {
			// Any IO failure yields null, and sendLogs passes that on as the attachment.
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@NonNull
	private File prepareLogsZip(File outputDirectory) {
		// Without the file logger there are no log files to zip.
		if (logFileWriter == null)
			return null;

		// The timestamp goes down to the second. If a file with that name already exists,
		// createNewFile returns false, which is turned into an IOException and makes this method
		// return null.
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());
		File logsZip = new File(outputDirectory, "/Android-Debug-Data-" + timeStamp + ".zip");
		try {
			if (!logsZip.createNewFile()) {
				throw new IOException("Cannot create file: " + logsZip.getAbsolutePath());
			}

			// Looks up the registered LogManager and archives every file its writer reports into
			// the single zip.
			LogManager logManager = getManager(LogManager.class);
			File[] allLogs = logManager.getLogFileWritter().getAllLogFiles();

			Tools.archive(logsZip, allLogs);
			return logsZip;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
