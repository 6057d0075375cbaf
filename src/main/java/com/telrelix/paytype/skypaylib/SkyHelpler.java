/*
 * Holds the handler that SkyPayActivity reads in onCreate, so set it before that activity starts.
 */
package com.telrelix.paytype.skypaylib;

import android.os.Handler;

public class SkyHelpler {
	private static Handler mHandler;

	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		SkyHelpler.mHandler = mHandler;
	}

}
