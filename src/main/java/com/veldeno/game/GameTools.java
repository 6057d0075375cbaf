/*
 * Reads and writes string values in the "com.veldeno.game" preferences file, the same file
 * VersionInfo uses.
 */
package com.veldeno.game;

import android.content.Context;
import android.content.SharedPreferences;

public class GameTools {

	static String getSharedPreferences(Context act, String Key) {
		SharedPreferences sp = act.getSharedPreferences("com.veldeno.game",
				0);
		// A missing key returns the text "null", not a null reference.
		return sp.getString(Key, "null");
	}

	static void setSharedPreferences(Context act, String Key, String value) {
		SharedPreferences sp = act.getSharedPreferences("com.veldeno.game",
				0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Key, value);
		editor.commit();
	}
}
