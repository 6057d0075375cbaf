/*
 * Static holder for the Handler that JiYouPayActivity reads in onCreate to report results.
 */
package com.telrelix.paytype.jiyoupaylib;

import android.os.Handler;

public class JiYouHelpler {

	private static Handler mHandler;
	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		JiYouHelpler.mHandler = mHandler;
	}

}
