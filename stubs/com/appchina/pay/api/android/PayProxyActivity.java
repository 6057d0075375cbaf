/*
 * Stand-in for the AppChina pay SDK (a billing service not in this tree): its payment screen. It
 * takes the request in extra "pay_url" and answers as a payment the user left (RESULT_CANCELED);
 * only a test's own setPaid(true) makes it answer paid, with the request and its signature.
 */
package com.appchina.pay.api.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PayProxyActivity extends Activity {

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String request = getIntent().getStringExtra("pay_url");
		if (paid) {
			String orderId = Uri.parse("?" + request).getQueryParameter("exorderno");
			setResult(RESULT_OK, new Intent().putExtra("resultinfo", request)
					.putExtra("signvalue", PayUtil.sign(orderId)));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
