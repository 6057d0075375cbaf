package com.veldeno.version.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Utils {

	public static boolean IsNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Adds the request type and the device fields that every request to the game server carries.
	 */
	public static List<NameValuePair> combineBasicInfo(Context context, String type,
			List<NameValuePair> params) {
		// The list is changed in place and also returned. Calling twice on one list adds every
		// field twice.
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(context)));
		params.add(new BasicNameValuePair("channelId", DeviceUtil.getChannelId(context)));
		params.add(new BasicNameValuePair("androidId", DeviceUtil.getAndroidId(context)));
		return params;
	}

	/**
	 * 0 for null or text that is not a number.
	 */
	public static int String2Int(String value) {
		try {
			// trim allows spaces around the digits, so " 42 " gives 42. A value beyond int range
			// also gives 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
