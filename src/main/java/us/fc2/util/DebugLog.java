/*
 * Provides debug hooks that all follow one pattern: when the static debug flag is true, each one
 * calls getCallerLocation. That method builds a "File.java : line" string for the code that called
 * the hook. When debug is false, every hook returns at once.
 */
package us.fc2.util;

public final class DebugLog {

	/**
	 * This is public and can be changed at run time; setting it to false skips the stack-trace
	 * capture in every hook.
	 */
	public static boolean debug = true;

	public static final void logInfo() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void logWarning() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void logError() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void logVerbose() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void trace() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void traceDetail() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void debug() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void log() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void info() {
		if (debug) {
			getCallerLocation();
		}
	}

	public static final void init() {
		if (debug) {
			getCallerLocation();
		}
	}

	/**
	 * メソッド呼び出しもとのファイル・行数を取得する
	 */
	private static final String getCallerLocation() {
		// Stack index 0 is this method, 1 is the public hook, and 2 is the hook's caller. This
		// holds only when the method is called directly from one of the hooks.
		final StackTraceElement callerElement = (new Throwable()).getStackTrace()[2];
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(callerElement.getFileName());
		strBuilder.append(" : ");
		// getLineNumber returns a negative value when line information is unavailable.
		strBuilder.append(callerElement.getLineNumber());

		return strBuilder.toString();
	}
}
