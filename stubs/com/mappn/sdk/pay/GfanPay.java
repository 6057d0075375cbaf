/*
 * Stand-in for the Gfan market payment SDK (a billing service not in this tree). No coins are
 * taken: every order is answered through GfanPayCallback.onError, as when the user leaves the
 * payment screen, unless a test's own setPaid(true) makes it answer onSuccess. No Gfan user is
 * signed in here, so the callbacks get none.
 */
package com.mappn.sdk.pay;

import android.content.Context;

import com.mappn.sdk.pay.model.Order;

public class GfanPay {

	private static GfanPay instance;
	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		GfanPay.paid = paid;
	}

	public static synchronized GfanPay getInstance(Context context) {
		if (instance == null) {
			instance = new GfanPay();
		}
		return instance;
	}

	public void pay(Order order, GfanPayCallback callback) {
		if (paid) {
			callback.onSuccess(null, order);
		} else {
			callback.onError(null);
		}
	}
}
