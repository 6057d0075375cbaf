/*
 * Holds one process-wide Handler that AppChinaActivity reads when an instance is built; setting it
 * later does not reach an existing activity.
 */
package com.telrelix.paytype.appchinalib;

import android.os.Handler;

public class AppChinaHelper {
	private static Handler mHandler;

	/**
	 * @return mHandler
	 */
	static Handler getmHandler() {
		return mHandler;
	}

	/**
	 * @param mHandler要设置的 mHandler
	 */
	public static void setmHandler(Handler mHandler) {
		AppChinaHelper.mHandler = mHandler;
	}

}
