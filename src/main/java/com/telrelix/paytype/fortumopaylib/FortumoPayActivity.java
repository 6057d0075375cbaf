/*
 * Runs a Fortumo payment on its own screen. onCreate reads the service, appSecret and name extras
 * from the launching Intent, builds a request and starts the flow. Each of the four outcome
 * callbacks (success, cancel, failure and pending) sends the same message, arg1 2 with empty text,
 * to the Handler stored in FortumoHelper. It then finishes the activity and passes the response to
 * the base class.
 */
package com.telrelix.paytype.fortumopaylib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;

public class FortumoPayActivity extends PaymentActivity {
	private static final String TAG = "FortumoPayActivity";
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Handler is read here rather than at field setup, so one set before launch is picked
		// up; if none was set, every outcome is dropped silently.
		mHandler = FortumoHelper.getmHandler();
		Intent intent = getIntent();
		String service = intent.getStringExtra("service");
		String appSecret = intent.getStringExtra("appSecret");
		String name = intent.getStringExtra("name");
		PaymentRequestBuilder builder = new PaymentRequestBuilder();
		builder.setService(service, appSecret);
		builder.setDisplayString("Thanks for your support!");
		builder.setProductName(name);
		// The activity stays open while the Fortumo flow runs and closes on its answer.
		makePayment(builder.build());
	}

	protected void onPaymentSuccess(PaymentResponse paymentResponse) {
		Log.i(TAG, "onPaymentSuccess");
		callBack("", 2);
		finish();
		super.onPaymentSuccess(paymentResponse);
	}

	protected void onPaymentCanceled(PaymentResponse paymentResponse) {
		Log.i(TAG, "onPaymentCanceled");
		callBack("", 2);
		finish();
		super.onPaymentCanceled(paymentResponse);
	}

	protected void onPaymentFailed(PaymentResponse paymentResponse) {
		Log.i(TAG, "onPaymentFailed");
		callBack("", 2);
		finish();
		super.onPaymentFailed(paymentResponse);
	}

	protected void onPaymentPending(PaymentResponse paymentResponse) {
		Log.i(TAG, "onPaymentPending");
		callBack("", 2);
		finish();
		super.onPaymentPending(paymentResponse);
	}

	/**
	 * Posts msg and result to the shared Handler's queue; nothing is sent when either is null.
	 */
	private void callBack(String msg, int result) {
		if ((mHandler != null) && (msg != null)) {
			Message message = new Message();
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}

}
