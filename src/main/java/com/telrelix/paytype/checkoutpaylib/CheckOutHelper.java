/*
 * Holds process-wide static state for the Google Play checkout: the callback Handler, the current
 * Context, the public key and a return message, which CheckOutPayActivity reads when it starts and
 * when it reports results.
 */
package com.telrelix.paytype.checkoutpaylib;

import android.content.Context;
import android.os.Handler;

/**
 * 辅助信息类
 * 
 */
public class CheckOutHelper {
	/**
	 * Must be set before CheckOutPayActivity starts, or its results are dropped.
	 */
	private static Handler mHandler;
	private static Context mContext;
	private static String returnMsg; //线程返回给回调函数的信息
	private static String publicKey;

	public static Context getmContext() {
		return mContext;
	}

	public static void setmContext(Context mContext) {
		CheckOutHelper.mContext = mContext;
	}

	public static Handler getmHandler() {
		return mHandler;
	}

	public static String getReturnMsg() {
		return returnMsg;
	}

	public static void setmHandler(Handler mHandler) {
		CheckOutHelper.mHandler = mHandler;
	}

	public static String getPublicKey() {
		return publicKey;
	}

	public static void setPublicKey(String publicKey) {
		CheckOutHelper.publicKey = publicKey;
	}
	
	
	public static void setReturnMsg(String returnMsg) {
		CheckOutHelper.returnMsg = returnMsg;
	}

}
