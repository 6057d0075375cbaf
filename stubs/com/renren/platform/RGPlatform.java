/*
 * Stand-in for the Renren games platform SDK, a billing service not in this tree: a recharge is
 * answered on the main thread as cancelled, unless a test's own call to setPaid(true) makes it
 * answer paid.
 */
package com.renren.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RGPlatform {

	private static final RGPlatform instance = new RGPlatform();
	private static boolean paid;

	public static RGPlatform getInstance() {
		return instance;
	}

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		RGPlatform.paid = paid;
	}

	public void rgRecharge(Context context, String appDomain, boolean showResult,
			final RGActionCallbackListener.OnRechargeListener listener) {
		final int code = paid ? RGConstant.STATUS_OPERATION_SUCCUESS
				: RGConstant.STATUS_OPERATION_CANCELLED;
		new Handler(Looper.getMainLooper()).post(() -> listener.rechargeDone(code));
	}
}
