/*
 * Forwards to android.util.Log only while the public DEBUG flag is true. String.valueOf logs a
 * null message as the text "null".
 */
package com.telrelix.util;

/**
 * 日志: android.util.Log behind one switch.
 */
public class Log {

	public static boolean DEBUG = true;

	public static void i(String tag, String msg) {
		if (DEBUG)
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Exception e) {
		if (DEBUG)
			e.printStackTrace();
	}
}
