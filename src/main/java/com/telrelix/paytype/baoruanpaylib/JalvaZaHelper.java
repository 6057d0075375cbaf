/*
 * Holds one process-wide Handler that JalvaZaPayActivity reads in onCreate; it must be set before
 * that activity starts.
 */
package com.telrelix.paytype.baoruanpaylib;

import android.os.Handler;

public class JalvaZaHelper {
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
		JalvaZaHelper.mHandler = mHandler;
	}

}
