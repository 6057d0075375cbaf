/*
 * Stand-in for the Coolpad (coolplus) payment SDK, a billing service not in this tree: its pay
 * screen. It takes the request in the extra "pay_url" and at once returns the answer: unpaid
 * (RESULT_CANCELED) unless a test's own call to setPaid(true) says otherwise; a paid answer is
 * RESULT_OK with the order's sign ("signvalue") and "resultinfo".
 */
package com.yulong.android.coolplus.api;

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
		String order = Uri.parse("?" + getIntent().getStringExtra("pay_url")).getQueryParameter(
				"exOrderNo");
		if (paid && order != null) {
			setResult(RESULT_OK, new Intent().putExtra("signvalue", PayUtil.sign(order))
					.putExtra("resultinfo", "exOrderNo=" + order));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
