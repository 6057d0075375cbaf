/*
 * Stand-in for China Unicom's VAC multimode billing SDK (a billing service not in this tree). No
 * payment is made: each one is answered as cancelled; only a test's own setPaid(true) makes it
 * answer "00000" (paid).
 */
package com.infinit.multimode_billing_vac.ui;

import android.content.Context;

public class MultiModePay {

	public interface VacCallBack {
		void VacResult(String status, String msg);
	}

	private static final MultiModePay instance = new MultiModePay();
	private static boolean paid;

	public static MultiModePay getInstance() {
		return instance;
	}

	/** Only a test calls this. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public void vacPay(Context context, String company, String game, String prop, String servicePhone,
			String money, String consumeCode, String orderId, VacCallBack callBack) {
		if (paid) {
			callBack.VacResult("00000", "");
		} else {
			callBack.VacResult("00001", "用户取消支付");
		}
	}
}
