/*
 * Stores the Handler and developer public key for the HuaWei payment screen in static fields; the
 * getters are package-private and the setters public.
 */
package com.telrelix.paytype.huaweipaylib;

import android.os.Handler;

public class HuaWeiHelper {
	private static Handler mHandler;
	private static String devPubKey;
	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		HuaWeiHelper.mHandler = mHandler;
	}

	 static String getDevPubKey() {
		return devPubKey;
	}

	public static void setDevPubKey(String devPubKey) {
		HuaWeiHelper.devPubKey = devPubKey;
	}

}
