/*
 * Holds the one static Handler that KuPadPayActivity reads to post payment results back.
 */
package com.telrelix.paytype.kupadpaylib;

import android.os.Handler;

public class KuPadHelper {
	private static Handler mHandler;
	static Handler getmHandler() {
		return mHandler;
	}
	public static void setmHandler(Handler mHandler) {
		KuPadHelper.mHandler = mHandler;
	}

}
