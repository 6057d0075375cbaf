/*
 * Keeps the static Handler that IappPayActivity captures to report payment results.
 */
package com.telrelix.paytype.iapppaylib;

import android.os.Handler;

public class IapppayHelper {
	private static Handler mHandler;
	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		IapppayHelper.mHandler = mHandler;
	}

}
