/*
 * Static wrappers around Android's Log append the caller's file, line and method to every message,
 * and can all be turned off through setEnabled. Only the e and w levels also copy the line to a
 * file, through one FileLogger named after TAG. The d, i and v levels go to logcat only. When
 * logging is disabled, every method skips all output and returns 0. Otherwise each method returns
 * whatever the matching Log call returns.
 */
package com.iflytek.util.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logging {

	private static final String TAG = "gugu";
	private static boolean enabled = true;
	/**
	 * Created at class load, so the log directory is made on first use of Logging.
	 */
	private static FileLogger mFileLogger = new FileLogger(TAG);

	public static boolean isEnabled() {
		return enabled;
	}
	
	public static int d(String tag, String msg) {
		int res = 0;
		if (enabled) {
			res = Log.d(tag, msg + getLogPosition());
		}
		return res;
	}
	
	public static int d(String tag, String msg, Throwable tr) {
		int res = 0;
		if (enabled) {
			res = Log.d(tag, msg + getLogPosition(), tr);
		}
		return res;
	}

	public static int e(String tag, String msg) {
		int res = 0;
		if (enabled) {
			String outMsg = msg + getLogPosition() ;
			mFileLogger.println("[e] " + tag + " : " + outMsg);
			res = Log.e(tag, outMsg);
		}
		return res;
	}

	public static int e(String tag, String msg, Throwable tr) {
		int res = 0;
		if (enabled) {
			String outMsg = msg + getLogPosition();
			// FileLogger accepts only text, so the stack trace is rendered into a string for the
			// file copy.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			try {
				tr.printStackTrace(pw);
				outMsg += "\n" + sw.toString();
			} finally {
				pw.close();
			}
			mFileLogger.println("[e] " + tag + " : " + outMsg);
			res = Log.e(tag, outMsg, tr);
		}
		return res;
	}

	private static String getLogPosition() {

		StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		for (StackTraceElement trace : traces) {
			if (!trace.isNativeMethod() && !trace.getClassName().equals(Thread.class.getName())
					&& !trace.getClassName().equals(Logging.class.getName())) {
				return "[" + trace.getFileName() + ":" + trace.getLineNumber()+
						" " + trace.getMethodName() + "()" + "]" ;
			}
		}
		return null;
	}

	public static int i(String tag, String msg) {
		int res = 0;
		if (enabled) {
			res = Log.i(tag, msg + getLogPosition());
		}
		return res;
	}
	
	public static int i(String tag, String msg, Throwable tr) {
		int res = 0;
		if (enabled) {
			res = Log.i(tag, msg + getLogPosition(), tr);
		}
		return res;
	}

	public static void setEnabled(boolean enabled) {
		Logging.enabled = enabled;
	}

	public static int v(String tag, String msg) {
		int res = 0;
		if (enabled) {
			res = Log.v(tag, msg + getLogPosition());
		}
		return res;
	}
	
	public static int v(String tag, String msg, Throwable tr) {
		int res = 0;
		if (enabled) {
			res = Log.v(tag, msg + getLogPosition(), tr);
		}
		return res;
	}

	public static int w(String tag, String msg) {
		int res = 0;
		if (enabled) {
			String outMsg = msg + getLogPosition();
			mFileLogger.println("[w] " + tag + " : " + outMsg);
			res = Log.w(tag, outMsg);
		}
		return res;
	}

	public static int w(String tag, String msg, Throwable tr) {
		int res = 0;
		if (enabled) {
			String outMsg = msg + getLogPosition();
			// Unlike e, the file copy here leaves out the stack trace; only logcat receives tr.
			mFileLogger.println("[w] " + tag + " : " + outMsg);
			res = Log.w(tag, outMsg, tr);
		}
		return res;
	}
}
