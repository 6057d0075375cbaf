package com.telrelix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * 系统调用
 */
public class SysCaller {

	public static boolean hasSDCard() {
		// True only when mounted read-write. A read-only mount is a separate state and gives
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Hands the package to the system uninstaller, which asks the user itself.
	 */
	public static void callUninstall(Context context, String pkgName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
		// NEW_TASK lets a context that is not an activity start the uninstaller.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
