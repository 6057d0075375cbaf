/*
 * Static slot for the Handler that YeePayActivity reads when it is constructed; it must be set
 * before that activity starts.
 */
package com.telrelix.paytype.yeepaylib;

import android.os.Handler;

public class YeePayHelper {
	private static Handler mHandler;

	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		YeePayHelper.mHandler = mHandler;
	}
}
