/*
 * Stand-in for the iapppay payment SDK (a billing service not in this tree): its payment screen.
 * It takes the "pay_url" that PayRequest wrote, takes no money and returns at once: cancelled
 * (RESULT_CANCELED), unless a test's own setPaid(true) makes it return RESULT_OK with the order's
 * "signvalue" and the request as "resultinfo".
 */
package com.iapppay.pay.api.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PayProxyActivity extends Activity {

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		PayProxyActivity.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String payUrl = getIntent().getStringExtra("pay_url");
		String exorderno = Uri.parse("?" + payUrl).getQueryParameter("exorderno");
		if (paid && exorderno != null) {
			setResult(RESULT_OK, new Intent().putExtra("signvalue", PayUtil.sign(exorderno))
					.putExtra("resultinfo", payUrl));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
