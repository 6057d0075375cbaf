/*
 * Stand-in for the AnZhi payments SDK (a billing service not in this tree). No payment is made:
 * each one is answered as failed and then ended; only a test's own setPaid(true) makes it answer
 * as paid.
 */
package com.anzhi.sdk.payments;

import android.content.Context;

public class AnzhiPayments {

	private static final AnzhiPayments instance = new AnzhiPayments();
	private static boolean paid;

	public static AnzhiPayments getInstance(Context context) {
		return instance;
	}

	/** Only a test calls this. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public void pay(int goodsId, float money, String desc, String orderId, PaymentsInterface listener) {
		if (paid) {
			listener.onPaymentsSuccess(goodsId, orderId, money);
		} else {
			listener.onPaymentsFail(goodsId, orderId, "未支付");
		}
		listener.onPaymentsEnd();
	}
}
