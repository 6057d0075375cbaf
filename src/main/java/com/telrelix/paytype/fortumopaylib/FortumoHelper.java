/*
 * Holds one process-wide Handler that FortumoPayActivity reads to report payment outcomes.
 */
package com.telrelix.paytype.fortumopaylib;

import android.os.Handler;

public class FortumoHelper {
	private static Handler mHandler;

	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		FortumoHelper.mHandler = mHandler;
	}

}
