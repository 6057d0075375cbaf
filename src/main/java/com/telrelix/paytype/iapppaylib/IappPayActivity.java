/*
 * Drives an iapppay purchase. onCreate initialises PayConnect with the waresId extra, copies the
 * key, order and price extras from the launch Intent into a PayRequest, and starts
 * PayProxyActivity with it as request 199. It reports arg1 2 right after the launch.
 * onActivityResult then checks the returned sign value with PayUtil against the order id from
 * UserData, and reports arg1 1 with a completion, cancel or failure text before finishing.
 */
package com.telrelix.paytype.iapppaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.iapppay.pay.api.android.PayConnect;
import com.iapppay.pay.api.android.PayProxyActivity;
import com.iapppay.pay.api.android.PayRequest;
import com.iapppay.pay.api.android.PayUtil;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.UserData;

public class IappPayActivity extends Activity {
	private static final String TAG = "IappPayActivity";
	private Resource layoutResource;
	private Resource menuResource;
	/**
	 * Taken at construction time, so IapppayHelper.setmHandler has to be called before this
	 * activity starts.
	 */
	private Handler mHandler = IapppayHelper.getmHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");
			Intent infoIntent = getIntent();
			PayConnect.getInstance(this).init(
					infoIntent.getStringExtra("waresId"));
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.getResourceValue(layoutResource,
					"activity_ku_pad_pay"));
			Intent intent = new Intent(IappPayActivity.this,
					PayProxyActivity.class);

			PayRequest request = new PayRequest(IappPayActivity.this);
			request.addParam("appkey", infoIntent.getStringExtra("appkey"));
			request.addParam("appmodkey",
					infoIntent.getStringExtra("appmodkey"));
			request.addParam("appresppkey",
					infoIntent.getStringExtra("appresppkey"));

			request.addParam("waresId", infoIntent.getStringExtra("waresId"));
			// Integer extras fall back to 0 when the caller omits them, so a missing price is sent
			// as 0.
			request.addParam("chargepoint",
					infoIntent.getIntExtra("chargepoint", 0));
			request.addParam("quantity", infoIntent.getIntExtra("quantity", 0));
			request.addParam("exorderno",
					infoIntent.getStringExtra("exorderno"));
			request.addParam("price", infoIntent.getIntExtra("price", 0));
			request.addParam("keyflag", infoIntent.getIntExtra("keyflag", 0));
			// The whole request travels to PayProxyActivity as its string form under pay_url.
			intent.putExtra("pay_url", request.toString());
			// The code 199 must match the check in onActivityResult; any other code just closes
			// this screen.
			startActivityForResult(intent, 199);
			callBack("", 2);

		} catch (Exception e) {
			e.printStackTrace();
			callBack("支付失败，请稍后再试", 1);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
				R.getResourceValue(menuResource, "activity_ku_pad_pay"), menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 199) {
				// A non-OK result or a missing data Intent is treated as a user cancel.
				if (Activity.RESULT_OK != resultCode || null == data) {
					Log.i(TAG, "resultCode is not success or data is null");
					callBack("您取消了支付", 1);
					IappPayActivity.this.finish();
				} else {
					String signValue = data.getStringExtra("signvalue");
					String resultInfo = data.getStringExtra("resultinfo");
					Log.i("resultinfo", String.valueOf(resultInfo));
					Log.i("signValue", String.valueOf(signValue));

					if (signValue == null) {
						Log.i(TAG, "signValue is null");
						callBack("支付失败,请稍后再试", 1);
						IappPayActivity.this.finish();
					} else {
						// 调用SDK的工具类验证sign（签名值）是否合法
						boolean ret = PayUtil.isLegalSign(signValue,
								UserData.getInstant().getOrderId(), IappPayActivity.this);

						// Only a sign accepted for the current UserData order id counts as
						// complete; for example, RESULT_OK with a signvalue that fails the check
						// still reports the failure text.
						if (ret == true) {
							callBack("支付完成，请稍后查询充值结果", 1);
							Log.i(TAG, "支付成功");
							IappPayActivity.this.finish();
						} else {
							Log.i(TAG, "非法签名值");
							callBack("支付失败,请稍后再试", 1);
							IappPayActivity.this.finish();
						}
					}
				}
			} else {
				Log.i(TAG, "requestCode is not 199");
				IappPayActivity.this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("支付失败,请稍后再试", 1);
			finish();
		}
		// Runs after every branch, including after an exception was caught.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts only when both a Handler and a text exist.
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
