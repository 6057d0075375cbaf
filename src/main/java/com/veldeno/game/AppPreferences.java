/*
 * Stores two settings, an int under "app" and a boolean under "debugMode", in the "app"
 * preferences file. Every accessor reopens that file through readPreferences. Each setter returns
 * false only when an exception is thrown while editing.
 */
package com.veldeno.game;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	/**
	 * Passed unchanged as the mode argument of getSharedPreferences on every read and write.
	 */
	private static final int MODE = 32768;

	private static final String fileName = "app";

	private static SharedPreferences.Editor editPreferences(Context mContext) {
		return readPreferences(mContext).edit();
	}

	public static int getAppType(Context mContext) {
		// Returns 0 when no app type has been stored yet.
		return readPreferences(mContext).getInt("app", 0);
	}

	public static boolean isDebugMode(Context mContext) {
		return readPreferences(mContext).getBoolean("debugMode", false);
	}

	private static SharedPreferences readPreferences(Context mContext) {
		return mContext.getSharedPreferences(fileName, MODE);
	}

	public static boolean setAppType(Context mContext, int app) {
		try {
			SharedPreferences.Editor ed = editPreferences(mContext);
			ed.putInt("app", app);
			// The boolean result of commit is not checked, so the method returns true whenever no
			// exception is thrown, whatever commit reports.
			ed.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean setDebugMode(Context mContext, boolean debug) {
		try {
			SharedPreferences.Editor ed = editPreferences(mContext);
			ed.putBoolean("debugMode", debug);
			ed.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
