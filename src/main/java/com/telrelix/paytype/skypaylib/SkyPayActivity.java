/*
 * Runs one payment through the FreePayment library, using order details passed as Intent extras.
 * Results go back through the handler stored in SkyHelpler. onCreate builds the PayOrder and its
 * event callback, then creates the FreePayment. startPayment runs only after the library reports a
 * successful load. Each payResult case sends one message and finishes the activity: arg1 is 1 for
 * results with text and 2 for the empty-text result. Pause, resume and destroy are forwarded to
 * the payment object once it exists.
 */
package com.telrelix.paytype.skypaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.skymobi.free.FreePayment;
import com.skymobi.free.FreePayment.PayOrder;
import com.skymobi.free.FreePayment.payEventNotify;

public class SkyPayActivity extends Activity {
	private static final String TAG = "SkyPayActivity";
	private FreePayment payment;
	private Handler mHandler;
	private Resource layoutResource;
	private Resource menuResource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.getResourceValue(layoutResource,
					"activity_sky_pay"));
			// Read once here; if no handler was set, every callBack in this activity does nothing.
			mHandler = SkyHelpler.getmHandler();
			Intent intent = getIntent();
			PayOrder payOrder = new PayOrder();
			payOrder.orderCode = intent.getStringExtra("orderCode");
			// A missing payAmount extra yields -1.
			payOrder.payAmount = intent.getIntExtra("payAmount", -1);
			payOrder.title = intent.getStringExtra("title");
			payOrder.description = intent.getStringExtra("description");

			payOrder.notify = new payEventNotify() {
				@Override
				public void payResult(int result, PayOrder paySuccessOrder) {
					System.out.println(result);
					switch (result) {
					case 0:
						callBack(
								"支付成功！订单号为"
										+ paySuccessOrder.tradeCode, 1);
						finish();
						break;
					case -1:
						callBack("支付失败。",
								1);
						finish();
						break;
					case -2:
						// The empty string still passes callBack's null check, so the handler gets
						// arg1 2 with no text.
						callBack("", 2);
						finish();
						break;
					case -3:
						callBack(
								"订单已提交！本次交易的订单号为"
										+ paySuccessOrder.tradeCode, 1);
						finish();
					default:
						break;
					}
				}

				@Override
				public void jarLoadResult(int result) {
					System.out.println(result);
					if (result == 0) {
						Log.i(TAG, "加载成功,转向支付界面");
						payment.startPayment();
						// Sent after startPayment returns, as an arg1 2 message with empty text.
						callBack("", 2);
					} else {
						Log.i(TAG, "加载jar失败");
						callBack(
								"加载失败，请稍后再试",
								1);
					}
				}
			};
			payOrder.notifyUrl = intent.getStringExtra("notifyUrl");
			Log.i(TAG, "notifyUrl" + payOrder.notifyUrl);
			payment = new FreePayment(this, payOrder);
		} catch (Exception e) {
			// Any exception above, including one from the FreePayment constructor, reports code 1
			// and closes the activity. payment then stays null, so the lifecycle methods skip it.
			callBack("支付失败", 1);
			finish();
			e.printStackTrace();
		}
	}

	/**
	 * Sends nothing when the handler is missing or the message is null; the code goes in arg1 and
	 * the text in obj.
	 */
	private void callBack(String message, int resultInt) {
		if (mHandler != null && message != null) {
			Message m = new Message();
			m.arg1 = resultInt;
			m.obj = message;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}

	protected void onPause() {
		super.onPause();
		if (payment != null) {
			payment.onPause();
		}
	}

	protected void onResume() {
		super.onResume();
		if (payment != null) {
			payment.onResume();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if (payment != null) {
			payment.onDestroy();
		}
	}

}
