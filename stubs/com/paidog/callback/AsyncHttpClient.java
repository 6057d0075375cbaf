/*
 * Stand-in for the PaiDog SDK, a billing service not in this tree: a purchase is answered on the
 * main thread as unpaid (onSuccess(0)), unless a test's own call to setPaid(true) makes it answer
 * paid (onSuccess(1)).
 */
package com.paidog.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AsyncHttpClient {

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		AsyncHttpClient.paid = paid;
	}

	public static void buyItem(Activity activity, String itemId, int count, String orderId,
			int type, String extra, final OnCustomProcessListener listener) {
		final int result = paid ? 1 : 0;
		new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
	}
}
