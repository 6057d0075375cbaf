/*
 * Keeps a handler and a return URL in static fields, set by callers and read by the web view
 * client in this package.
 */
package com.telrelix.paytype.mycardpointlib;

import android.os.Handler;

public class MyCardHelper {
	private static Handler mHandler;
	private static String back_url;

	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		MyCardHelper.mHandler = mHandler;
	}

	public static void setBack_url(String backurl) {
		back_url = backurl;
	}

	static String getBack_url() {
		return back_url;
	}

}
