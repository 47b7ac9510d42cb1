package velbeto.fandine.utils;

import android.util.Log;

/** Application log utility. Purpose of this is easy navigate through logcat.<br/> */
public final class L {
	private static final String TAG = "Employee";
	private static final String LOG_FORMAT = "%1$s\n%2$s";

	private L() {
	}

	/**
	 * When true, every method returns without logging, errors included.
	 */
	public static volatile boolean DISABLED = false;

	/**
	 * Enable all log output
	 */
	public static void enableLogging() {
		DISABLED = false;
	}

	/**
	 * Disable all log output including errors
	 */
	public static void disableLogging() {
		DISABLED = true;
	}

	/** Send a DEBUG log message */
	public static void d(final String message, final Object... args) {
		log(Log.DEBUG, null, message, args);
	}

	/** Send a VERBOSE log message */
	public static void v(final String message, final Object... args) {
		log(Log.VERBOSE, null, message, args);
	}

	/** Send a INFO log message */
	public static void i(final String message, final Object... args) {
		log(Log.INFO, null, message, args);
	}

	/** Send a WARNING log message */
	public static void w(final String message, final Object... args) {
		log(Log.WARN, null, message, args);
	}

	/** Send an ERROR log message and log the exception. */
	public static void e(final Throwable ex) {
		log(Log.ERROR, ex, null);
	}

	/** Send a ERROR log message */
	public static void e(final String message, final Object... args) {
		log(Log.ERROR, null, message, args);
	}

	/** Send a ERROR log message and log the exception. */
	public static void e(final Throwable ex, final String message, final Object... args) {
		log(Log.ERROR, ex, message, args);
	}

	/**
	 * Formats with args only when some are given, so a message without args is never parsed for
	 * format specifiers.
	 */
	private static void log(final int priority, final Throwable ex, String message, final Object... args) {
		if (DISABLED) {
			return;
		}
		if (args.length > 0) {
			// Prefixing "" turns a null message into the text "null" instead of failing.
			message = String.format("" + message, args);
		}
		if (ex != null) {
			// With an exception and no message, the exception's own message is used, followed by
			// its stack trace.
			if (message == null) message = ex.getMessage();
			message = String.format(LOG_FORMAT, message, Log.getStackTraceString(ex));
		}
		println(priority, createMessage(message));
	}

	private static void println(final int priority, final String message) {
		Log.println(priority, TAG, message);
	}

	/** @return thread name, file name and line of the first stack frame outside L */
	private static String getFunctionName() {
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if (stackTrace == null) {
			return null;
		}

		for (final StackTraceElement traceElement : stackTrace) {
			if (traceElement.isNativeMethod()) {
				continue;
			}
			if (traceElement.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (traceElement.getClassName().equals(L.class.getName())) {
				continue;
			}

			// Prefix looks like "Thread:main[Foo.java] line:42==" placed before the message.
			return new StringBuilder().append("Thread:").append(Thread.currentThread().getName()).append("[").append(traceElement.getFileName())
			.append("] line:").append(traceElement.getLineNumber()).append("==").toString();
		}

		return null;
	}

	private static String createMessage(final String message) {
		final String functionName = getFunctionName();
		// Without a caller frame the message is logged bare.
		return (functionName == null ? message : functionName + message);
	}
}
