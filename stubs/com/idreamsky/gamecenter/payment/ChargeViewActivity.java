/*
 * Stand-in for the iDreamSky payment SDK, a billing service not in this tree: its charge screen.
 * It shows that the order is unpaid and stays open, unless a test's own call to setPaid(true)
 * says otherwise; a paid order closes the screen when the caller asked for that.
 */
package com.idreamsky.gamecenter.payment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChargeViewActivity extends Activity {

	public static final String UNPAID = "订单未支付";

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		ChargeViewActivity.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("orderId") + ": " + (paid ? "已支付" : UNPAID));
		setContentView(text);
		if (paid && getIntent().getBooleanExtra("close", false)) {
			finish();
		}
	}
}
