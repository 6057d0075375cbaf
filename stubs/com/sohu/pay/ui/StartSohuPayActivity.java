/*
 * Stand-in for the Sohu pay SDK's pay screen (a billing service not in this tree). It takes the
 * order (extra "orderInfo") and returns at once with the status code in extra "result": "8001",
 * the user's cancel, unless a test's own call to setPaid(true) makes it "0000", paid.
 */
package com.sohu.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sohu.pay.order.OrderInfo;

public class StartSohuPayActivity extends Activity {

	private static boolean paid;

	/** The last order this screen was given. */
	public static OrderInfo lastOrder;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		StartSohuPayActivity.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastOrder = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("result", paid ? "0000" : "8001"));
		finish();
	}
}
