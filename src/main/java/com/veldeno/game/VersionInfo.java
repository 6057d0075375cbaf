/*
 * Reports the installed package's version name and keeps a resource-type string across runs.
 */
package com.veldeno.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Lazily created singleton that is not synchronized, plus static helpers over the "com.veldeno.game"
 * preferences file shared with GameTools.
 */
public class VersionInfo {

	public static VersionInfo instance = null;

	public static VersionInfo getInstance() {
		if (instance == null) {
			instance = new VersionInfo();
		}
		return instance;
	}

	public static String getResourceType(Context act) {
		SharedPreferences sp = act.getSharedPreferences("com.veldeno.game",
				0);
		// Returns the text "null" when no type has been saved.
		return sp.getString("ResourceType", "null");
	}

	public static void setResourceType(Context act, String type) {
		SharedPreferences sp = act.getSharedPreferences("com.veldeno.game",
				0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ResourceType", type);
		editor.commit();
	}

	/**
	 * Looks up this app's own PackageInfo by its package name with no flags. Returns versionName,
	 * or null after printing the stack trace if NameNotFoundException is thrown.
	 */
	public String getApkVersion(Context mContext) {
		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			return info.versionName;
		}
		return null;
	}
}
