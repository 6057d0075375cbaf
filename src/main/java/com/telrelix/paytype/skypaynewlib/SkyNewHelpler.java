/*
 * Holds the handler SkyPayNewActivity reads in onCreate; it only receives that activity's
 * exception-path failure message.
 */
package com.telrelix.paytype.skypaynewlib;

import android.os.Handler;

public class SkyNewHelpler {
	private static Handler mHandler;

	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		SkyNewHelpler.mHandler = mHandler;
	}

}
