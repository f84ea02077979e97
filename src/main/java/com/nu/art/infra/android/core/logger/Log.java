/*
 * Static logging facade that formats each entry once and sends it to two places: an optional file
 * writer, fed on a background handler, and Android logcat, gated by a minimum level. All the level
 * shortcuts funnel into the synchronized four-argument log, which reuses one set of static buffers
 * for the tag, line and stack-trace text. setLoggerWriter must run for file output to happen;
 * until then entries only reach logcat.
 */
package com.nu.art.infra.android.core.logger;

import android.annotation.SuppressLint;

import com.nu.art.infra.android.core.infraApi.InfraApi;
import com.nu.art.infra.android.managers.threads.ThreadsManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log {

	private static LogFileWriter logWriter;

	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

	/**
	 * Scratch stream chain for rendering stack traces into bytes; it is reset before each use and
	 * only touched inside the synchronized log.
	 */
	private static final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private static final DataOutputStream dos = new DataOutputStream(bos);
	private static final PrintStream printStream = new PrintStream(dos);

	private static final StringBuffer buffer = new StringBuffer();
	private static final Date date = new Date();

	/**
	 * Minimum level echoed to logcat, compared by enum ordinal; file output ignores it.
	 */
	private static LogLevel ShowLogLevel = LogLevel.Verbose;

	private Log() {
	}

	/**
	 * init runs before the field is assigned, so if it throws, the previous writer (or none) stays
	 * in place.
	 */
	public static void setLoggerWriter(LogFileWriter logWriter)
			throws IOException {
		logWriter.init();
		Log.logWriter = logWriter;
	}

	public static void setShowLogs(LogLevel showLogs) {
		Log.ShowLogLevel = showLogs;
	}

	public static void v(String tag, String msg) {
		log(LogLevel.Verbose, tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable error) {
		log(LogLevel.Verbose, tag, msg, error);
	}

	public static void v(String tag, Throwable error) {
		log(LogLevel.Verbose, tag, null, error);
	}

	public static void d(String tag, String msg) {
		log(LogLevel.Debug, tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable error) {
		log(LogLevel.Debug, tag, msg, error);
	}

	public static void d(String tag, Throwable error) {
		log(LogLevel.Debug, tag, null, error);
	}

	public static void i(String tag, String msg) {
		log(LogLevel.Info, tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable error) {
		log(LogLevel.Info, tag, msg, error);
	}

	public static void i(String tag, Throwable error) {
		log(LogLevel.Info, tag, null, error);
	}

	public static void w(String tag, String msg) {
		log(LogLevel.Warning, tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable error) {
		log(LogLevel.Warning, tag, msg, error);
	}

	public static void w(String tag, Throwable error) {
		log(LogLevel.Warning, tag, null, error);
	}

	public static void e(String tag, String msg) {
		log(LogLevel.Error, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable error) {
		log(LogLevel.Error, tag, msg, error);
	}

	public static void e(String tag, Throwable error) {
		log(LogLevel.Error, tag, null, error);
	}

	public static void log(LogLevel logLevel, String tag, String msg) {
		log(logLevel, tag, msg, null);
	}

	/**
	 * Holds the class lock because date, buffer and the stack-trace streams are shared statics;
	 * the full tag becomes "threadName/tag", e.g. "main/Net".
	 */
	public static synchronized void log(final LogLevel logLevel, final String tag, String msg, Throwable error) {
		date.setTime(System.currentTimeMillis());
		buffer.append(Thread.currentThread().getName()).append("/").append(tag);
		final String fullTag = buffer.toString();
		buffer.setLength(0);

		final String logTime = dateFormat.format(date);
		if (logWriter != null)
			try {
				// Each text line reads "time level/threadName/tag: message"; a throwable adds a
				// second line carrying its printed stack trace under the same prefix.
				if (msg != null)
					buffer.append(logTime).append(" ").append(logLevel).append("/").append(fullTag).append(": ").append(msg).append(
							"\n");

				if (error != null) {
					bos.reset();
					error.printStackTrace(printStream);
					// The UTF-8 decode can throw UnsupportedEncodingException, which is why this
					// block catches IOException.
					String stackTrace = bos.toString("UTF-8");
					buffer.append(logTime).append(" ").append(logLevel).append("/").append(fullTag).append(": ").append(stackTrace).append(
							"\n");
				}

				// The string is captured before posting because buffer is cleared in the finally
				// block right after; the actual file write runs later on the handler named
				// log_writer.
				final String logMessage = buffer.toString();
				InfraApi.getInstance().getManager(ThreadsManager.class).getNewHandler("log_writer").post(new Runnable() {

					@Override
					public void run() {
						try {
							logWriter.write(logMessage);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Clears buffer even when the stack-trace step fails, so the next entry never
				// starts with stale text.
				buffer.setLength(0);
			}

		// File output above happens for every level; only logcat is filtered. With ShowLogLevel at
		// Info (ordinal 2), a Debug entry (ordinal 1) returns here.
		if (logLevel.ordinal() < ShowLogLevel.ordinal())
			return;

		if (msg != null)
			switch (logLevel) {
			case Assert:
			case Error:
				android.util.Log.e(fullTag, msg);
				break;
			case Info:
				android.util.Log.i(fullTag, msg);
				break;
			case Warning:
				android.util.Log.w(fullTag, msg);
				break;
			case Debug:
				android.util.Log.d(fullTag, msg);
				break;
			case Verbose:
				android.util.Log.v(fullTag, msg);
				break;
			}

		// The throwable is passed with an empty message, so logcat prints just the trace under
		// fullTag after any message line.
		if (error != null)
			switch (logLevel) {
			case Assert:
			case Error:
				android.util.Log.e(fullTag, "", error);
				break;
			case Info:
				android.util.Log.i(fullTag, "", error);
				break;
			case Warning:
				android.util.Log.w(fullTag, "", error);
				break;
			case Debug:
				android.util.Log.d(fullTag, "", error);
				break;
			case Verbose:
				android.util.Log.v(fullTag, "", error);
				break;
			}
	}

	/**
	 * Prints a five-line banner at debug level; the outer rows are message length plus ten stars,
	 * matching the middle row's four stars, space, message, space, four stars, so "Hi" gives rows
	 * of 12.
	 */
	public static void logNoticeableEvent(String message) {
		String starLine = buildStarLine(message.length());
		d("***", starLine);
		d("***", starLine);
		d("***", buildStarLine(message));
		d("***", starLine);
		d("***", starLine);
	}

	private static String buildStarLine(int size) {
		StringBuilder starLine = new StringBuilder();
		for (int i = 0; i < size + 10; i++) {
			starLine.append("*");
		}
		return starLine.toString();
	}

	private static String buildStarLine(String message) {
		StringBuilder starLine = new StringBuilder();

		for (int i = 0; i < 4; i++) {
			starLine.append("*");
		}

		starLine.append(" ").append(message).append(" ");

		for (int i = 0; i < 4; i++) {
			starLine.append("*");
		}
		return starLine.toString();
	}

	/**
	 * Declared in ascending severity because the ShowLogLevel filter compares ordinals.
	 */
	public enum LogLevel {
		Verbose(android.util.Log.VERBOSE),
		Debug(android.util.Log.DEBUG),
		Info(android.util.Log.INFO),
		Warning(android.util.Log.WARN),
		Error(android.util.Log.ERROR),
		Assert(android.util.Log.ASSERT);

		private final int level;

		LogLevel(int Level) {
			this.level = Level;
		}

		/**
		 * Looks up by Android priority constant rather than by ordinal; an unknown value falls
		 * back to Error.
		 */
		public static LogLevel getByLevel(int level) {
			for (LogLevel logLevel : values())
				if (logLevel.level == level)
					return logLevel;
			return Error;
		}
	}

}
