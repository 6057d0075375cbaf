/*
 * Stand-in for the Tenpay SDK's service helper (a payment service app, not in this tree). The
 * service counts as installed when the device holds a package of this name at the asked version
 * or later; nothing is installed from here. No payment is made: each payment is answered as not
 * paid, unless a test's own call to setPaid(true) says otherwise.
 */
package com.tenpay.android.service;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

import org.json.JSONObject;

public class TenpayServiceHelper {

	private static final String SERVICE_PACKAGE = "com.tenpay.android.service";
	private static boolean paid;

	private final Context context;

	public TenpayServiceHelper(Context context) {
		this.context = context;
	}

	/** Only a test calls this. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public boolean isTenpayServiceInstalled(int version) {
		try {
			return context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).versionCode >= version;
		} catch (Exception e) {
			return false;
		}
	}

	public void installTenpayService() {
	}

	/** Answers the handler with message what, obj = {"statusCode","info","result"}. */
	public void pay(Map<String, String> payInfo, Handler handler, int what) {
		try {
			JSONObject answer = new JSONObject().put("statusCode", paid ? "0" : "1")
					.put("info", paid ? "支付成功" : "支付未完成").put("result", "");
			handler.obtainMessage(what, answer.toString()).sendToTarget();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
