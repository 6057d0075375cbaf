/*
 * Stand-in for the Weiyouxi pay SDK (a billing service not in this tree). getToken opens an
 * order (its id and a token), registerOrder accepts it, and openPaymentWebView records the pay
 * page's URL and answers it as cancelled, unless a test's own call to setPaid(true) makes it
 * answer complete. No app key is registered here.
 */
package com.weiyouxi.android.sdk;

import android.os.Bundle;

import com.weibo.net.WeiboDialogListener;
import com.weiyouxi.android.sdk.util.WyxAsyncRunner;

import java.util.UUID;

import org.json.JSONObject;

public class Wyx {

	private static final Wyx instance = new Wyx();
	private static boolean paid;
	private int orders;
	private String orderId;

	/** The last pay page opened. */
	public static String lastPaymentUrl;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		Wyx.paid = paid;
	}

	public static Wyx getInstance() {
		return instance;
	}

	public void getToken(long amount, String goods, WyxAsyncRunner.ResponseListener listener) {
		try {
			orderId = "wyx" + ++orders;
			listener.onComplete(new JSONObject().put("order_uid", orderId + "-" + amount)
					.put("token", UUID.randomUUID().toString()).toString());
		} catch (Exception e) {
			listener.onFail(e);
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAppKey() {
		return null;
	}

	public void registerOrder(String orderId, String orderUid, String token, int count, String desc,
			WyxAsyncRunner.ResponseListener listener) {
		if (orderId.equals(this.orderId)) {
			listener.onComplete("{\"order_id\":\"" + orderId + "\"}");
		} else {
			listener.onFail(new IllegalArgumentException("unknown order " + orderId));
		}
	}

	public void openPaymentWebView(String url, WeiboDialogListener listener) {
		lastPaymentUrl = url;
		if (paid) {
			listener.onComplete(new Bundle());
		} else {
			listener.onCancel();
		}
	}
}
