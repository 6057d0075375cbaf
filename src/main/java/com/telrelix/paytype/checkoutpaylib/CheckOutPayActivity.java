/*
 * Runs one Google Play in-app purchase for a SKU passed in the starting Intent, then consumes it
 * and reports back. onCreate sets up IabHelper and, once setup succeeds, launches the purchase
 * flow. onActivityResult hands the result to IabHelper on a worker thread; the purchase listener
 * starts consumption, and the consume listener reports and finishes. Outcomes are posted as
 * Messages to the Handler stored in CheckOutHelper, with arg1 0 for failure, 1 for success and 3
 * when a purchase result arrives.
 */
package com.telrelix.paytype.checkoutpaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

/**
 * Google Play 应用内购买支付的activity
 * 
 */
public class CheckOutPayActivity extends Activity {
	private static final String TAG = "CheckOutPayActivity";
	private IabHelper mHelper;
	private Handler mHandler;
	private String sku;
	private int requestCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 1.获取商品id等参数
		Intent intent = getIntent();
		sku = intent.getStringExtra("SKU");
		// -1 when the caller passes no "RequestCode" extra; the same code comes back in
		// onActivityResult.
		requestCode = intent.getIntExtra("RequestCode", -1);

		// 2.获取回调Handler
		Log.i(TAG, "no key");

		// Read once here, so results go to whichever Handler was stored before this activity
		// started.
		mHandler = CheckOutHelper.getmHandler();

		//3.初始化
		CheckOutHelper.setmContext(this);
		mHelper = new IabHelper(CheckOutPayActivity.this,CheckOutHelper.getPublicKey());
		mHelper.enableDebugLogging(true);
		
		//4. 启动支付
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// On setup failure the caller gets IabResult's message with arg1 0, and the
				// activity closes without launching a purchase.
				if (!result.isSuccess()) {
					Toast.makeText(
							CheckOutPayActivity.this,
							"Connection with Google server is down.",
							Toast.LENGTH_LONG).show();
					callBack(result.getMessage(), 0);
					finish();
				} else {
					Log.d(TAG, "Starting setup Success.");
					mHelper.launchPurchaseFlow(CheckOutPayActivity.this, sku,
							requestCode, mPurchaseFinishedListener);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "back");
			flag = super.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 监听支付
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// A failed purchase reports the stored return message; if none was stored, callBack
			// sends nothing, but the activity still finishes.
			if (result.isFailure()) {
				callBack(CheckOutHelper.getReturnMsg(), 0);
				finish();
			} else {
				Log.d(TAG, "Purchase successful.");

				if (purchase.getSku().equals(sku)) {
					Log.d(TAG, "Purchase is gas. Starting gas consumption.");

					// handleActivityResult is called on a worker thread below; runOnUiThread makes
					// consumeAsync start on the UI thread whichever thread delivered this
					// callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHelper.consumeAsync(purchase,
									mConsumeFinishedListener);
						}
					});
				}
			}
		}
	};

	// 开始消费商品
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// Success reports with arg1 1; either way the activity finishes once consumption ends.
			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				callBack(CheckOutHelper.getReturnMsg(), 1);

			} else {
				Log.d(TAG, "Consumption faild.");
				callBack(result.getMessage(), 0);
			}

			Log.d(TAG, "End consumption flow.");
			finish();
		}
	};

	private void callBack(String msg, int arg) {
		// Drops the report when no Handler is registered or the text is null; an empty string is
		// still sent.
		if (mHandler == null || msg == null) {
			return;
		}

		Message message = new Message();
		message.arg1 = arg;
		message.obj = msg;
		message.setTarget(mHandler);
		message.sendToTarget();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// Tells the caller with arg1 3 that a result arrived, before IabHelper has processed it.
		callBack("", 3);

		/**
		 * 放到子线程里去做。
		 */
		new Thread() {
			public void run() {
				if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
					Log.d(TAG, "onActivityResult handled by IABUtil.");
				}
			}
		}.start();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
