/*
 * Static slot for the Handler that SohuPayActivity reads when it is constructed; set it from
 * outside before starting that activity.
 */
package com.telrelix.paytype.sohulib;

import android.os.Handler;

public class SohuPayHelper {
	private static Handler mHandler;

	static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		SohuPayHelper.mHandler = mHandler;
	}
}
