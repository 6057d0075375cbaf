/*
 * Starts the system package installer for the APK at dirPath + apkFileName. Because the two are
 * simply joined, dirPath must end with a separator, as in "/sdcard/dl/" + "a.apk".
 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
 */
package com.veldeno.version.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AndroidOSUtil {

	/**
	 * Opens the system package installer on dirPath + apkFileName.
	 */
	public static void callInstall(Context context, String apkFileName, String dirPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(dirPath + apkFileName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
