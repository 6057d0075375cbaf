/*
 * Sends debug messages to Android's log, tagged by a given string or a class's full name, while
 * IS_DEBUG is true.
 */
package com.veldeno.version.util;

import android.util.Log;

public class LogUtils {

	private final static boolean IS_DEBUG = true;

	public static void Debug(String classname, String str) {
		if (IS_DEBUG)
			Log.d(classname, str);
	}

	public static void Debug(Class<?> clas, String str) {
		if (IS_DEBUG)
			Log.d(clas.getName(), str);
	}

}
