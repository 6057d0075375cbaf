/*
 * Static holder for the handler and the three URL fragments that MyCardPayActivity and
 * MyCardWebViewClient read. Every setter must run before the pay screen is shown, because the
 * client matches each finished page against these values.
 */
package com.telrelix.paytype.mycardbillinglib;

import android.os.Handler;

public class MyCardHelper {
	private static String success_url, failed_url, data_url;
	private static Handler mHandler;
	static Handler getmHandler() {
		return mHandler;
	}
	public static void setmHandler(Handler mHandler) {
		MyCardHelper.mHandler = mHandler;
	}

	static String getData_url() {
		return data_url;
	}
	static String getFailed_url() {
		return failed_url;
	}
	static String getSuccess_url() {
		return success_url;
	}
	public static void setData_url(String data_url) {
		MyCardHelper.data_url = data_url;
	}
	public static void setFailed_url(String failed_url) {
		MyCardHelper.failed_url = failed_url;
	}
	public static void setSuccess_url(String success_url) {
		MyCardHelper.success_url = success_url;
	}
}
