/*
 * Stand-in for China Unicom's linkpay SDK (a billing service not in this tree): its payment screen.
 * It answers result 1 with an error text, as a payment the user left; only a test's own
 * setPaid(true) makes it answer result 0 (paid).
 */
package com.linktech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent().putExtra("result", paid ? 0 : 1);
		if (!paid) {
			answer.putExtra("errorstr", "用户取消");
		}
		setResult(RESULT_OK, answer);
		finish();
	}
}
