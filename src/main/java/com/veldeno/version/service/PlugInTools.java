/*
 * Helpers for the update service: one overload stops a given service, the other finds running
 * services of this app whose class matches JoyConstants.DEAMON_SERVICE and stops them.
 * checkNeedDownload tells callers whether the cache directory holds recent .apk or .zip files.
 */
package com.veldeno.version.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.veldeno.version.util.JoyConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class PlugInTools {
	/**
	 * Five days in milliseconds: 1000*60*60*24*5 = 432,000,000, which still fits in the int
	 * arithmetic before widening to long.
	 */
	private static long interval = 1000 * 60 * 60 * 24 * 5;
	private static FilenameFilter filter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			// Accepts names ending in .apk or .zip, ignoring case, whose file was modified within
			// the last interval.
			return (name.toLowerCase().endsWith(".apk") || name
					.toLowerCase().endsWith(".zip"))
					&& new File(dir + "/" + name).lastModified() > (System
							.currentTimeMillis() - interval);
		}
	};

	public static void SystemExit(Service service) {
		service.stopSelf();
	}

	public static void SystemExit(Context mCtx) {
		ActivityManager am = (ActivityManager) mCtx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo r : rs) {
			ComponentName name = r.service;
			// Only the daemon service class running under this app's own package is stopped; a
			// SecurityException for one service is logged and the loop goes on.
			if (name.getClassName().equals(JoyConstants.DEAMON_SERVICE)) {
				try {
					if (name.getPackageName().equals(
							mCtx.getApplicationInfo().packageName)) {
						Intent intent = new Intent();
						intent.setComponent(name);
						mCtx.stopService(intent);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean checkNeedDownload() {
		boolean isNeed = false;
		try {
			String root_path = JoyConstants.JOY_CACHE_PATH;
			File file = new File(root_path);
			// A missing cache directory is created and the result stays false, since a new
			// directory has nothing to resume; any exception also yields false.
			if(!file.exists()){
				file.mkdirs();
			}else{
				if(file.list(filter).length>0){
					isNeed=true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isNeed;

	}
}
