/*
 * Stand-in for the Fortumo carrier-billing SDK (a billing service not in this tree): the activity
 * that an app's pay screen extends. No one is billed: makePayment answers every request as
 * cancelled, unless a test's own setPaid(true) makes it answer billed.
 */
package com.fortumo.android;

import android.app.Activity;

public class PaymentActivity extends Activity {

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		PaymentActivity.paid = paid;
	}

	protected void makePayment(PaymentRequest request) {
		PaymentResponse response = new PaymentResponse(request);
		if (paid) {
			onPaymentSuccess(response);
		} else {
			onPaymentCanceled(response);
		}
	}

	protected void onPaymentSuccess(PaymentResponse paymentResponse) {
	}

	protected void onPaymentCanceled(PaymentResponse paymentResponse) {
	}

	protected void onPaymentFailed(PaymentResponse paymentResponse) {
	}

	protected void onPaymentPending(PaymentResponse paymentResponse) {
	}
}
