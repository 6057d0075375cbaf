/*
 * Opens the GLChargeUI recharge dialog for an order. onCreate reads orderId, url, money and
 * exchange from the launch Intent and hands them to GLChargeUI. It sends arg1 2 to the Handler
 * from JiYouHelpler as soon as the dialog call returns, and finishes only when the dialog is
 * dismissed. A setup exception sends arg1 1 with a failure text and finishes at once.
 */
package com.telrelix.paytype.jiyoupaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.shandagames.gameplus.api.callback.GLDialogDismissCB;
import com.shandagames.gameplus.sdk.lite.api.GLChargeUI;

import java.util.Map;

public class JiYouPayActivity extends Activity {
	private Resource layoutResource, menuResource;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.getResourceValue(layoutResource,
					"activity_ji_you_pay"));
			mHandler = JiYouHelpler.getmHandler();

			Intent intent = getIntent();
			String orderId = intent.getStringExtra("orderId");
			String url = intent.getStringExtra("url");

			// Missing float extras become 0, so an absent money or exchange is passed as 0.
			float money = intent.getFloatExtra("money", 0);
			float exchange = intent.getFloatExtra("exchange", 0);

			// The argument order is exchange before money, the reverse of the order in which they
			// are read.
			GLChargeUI.rechargeRMBCoinInGame(this, orderId, url, exchange,
					money, new GLDialogDismissCB() {

						@Override
						public void onDismiss(Map arg0) {
							JiYouPayActivity.this.finish();
						}
					});
			callBack("", 2);
		} catch (Exception e) {
			callBack("支付失败", 1);
			JiYouPayActivity.this.finish();
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
				R.getResourceValue(menuResource, "activity_ji_you_pay"), menu);
		return true;
	}
	private void callBack(String msg,int result) {
		if ((mHandler != null) && (msg != null)) {
			Message message = new Message();
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}
}
