/*
 * Stand-in for the iDreamSky payment SDK, a billing service not in this tree: showChargeView
 * opens its charge screen (ChargeViewActivity) for the order.
 */
package com.idreamsky.gamecenter.payment;

import android.content.Context;
import android.content.Intent;

public class PaymentAPI {

	private static PaymentAPI instance;

	private final Context context;
	private boolean closeAfterPurchase;

	private PaymentAPI(Context context) {
		this.context = context;
	}

	public static synchronized PaymentAPI getInstance(Context context) {
		if (instance == null) {
			instance = new PaymentAPI(context);
		}
		return instance;
	}

	public void closeChargeViewAfterPuchase(boolean close) {
		closeAfterPurchase = close;
	}

	public void showChargeView(String orderId) {
		context.startActivity(new Intent(context, ChargeViewActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("orderId", orderId)
				.putExtra("close", closeAfterPurchase));
	}
}
