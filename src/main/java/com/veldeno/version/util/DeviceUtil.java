package com.veldeno.version.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备标识: the device fields sent with every server request.
 */
public class DeviceUtil {

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Never null, so callers can send it as it is. It is "" when the system gives none.
		return id == null ? "" : id;
	}

	/**
	 * Newer systems refuse the device id to apps; the android id stands in for it then.
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A thrown exception and a null id both fall back to the android id.
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei == null ? getAndroidId(context) : imei;
	}

	/**
	 * 渠道号: the manifest's meta-data "channelId", or "" when it has none.
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("channelId") != null) {
				// String.valueOf because a numeric meta-data value comes back as a number, 12
				// rather than "12".
				return String.valueOf(info.metaData.get("channelId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
