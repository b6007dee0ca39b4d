/*
 * Static logging helpers that forward to android.util.Log at the matching level, and pass each
 * message through msg first.
 */
package com.ixrelin.kiko.tools;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Callers may pass a null message (for example
 * e.getMessage()), which android.util.Log refuses, so it is logged as "null".
 */
public class CSLog {

	/**
	 * msg(null) gives the text "null", and any non-null string passes unchanged.
	 */
	private static String msg(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg(msg), tr);
	}
}
