/*
 * Passes a payment URL from its launching intent to PayProxyActivity, then turns that activity's
 * outcome into messages for the handler stored in KuPadHelper. onCreate starts the proxy with
 * request code 199 and at once posts arg1 2, which signals that the pay screen has opened.
 * onActivityResult then checks the returned sign against the current order id through
 * PayUtil.isLegalSign, posts arg1 1 with a text for the user, and finishes. The handler is read
 * once, when the activity is constructed, so KuPadHelper.setmHandler must be called before this
 * activity is launched.
 */
package com.telrelix.paytype.kupadpaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.UserData;
import com.yulong.android.coolplus.api.PayProxyActivity;
import com.yulong.android.coolplus.api.PayUtil;

public class KuPadPayActivity extends Activity {
	private Resource layoutResource;
	private Resource menuResource;
	/**
	 * Captured at construction, so a handler set later is not seen by this instance, and a null
	 * handler turns every callBack into a no-op.
	 */
	private Handler mHandler = KuPadHelper.getmHandler();
	private static final String TAG = "KuPadPayActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.getResourceValue(layoutResource,
					"activity_ku_pad_pay"));
			String payurl = getIntent().getStringExtra("pay_url");
			Intent mIntent = new Intent(KuPadPayActivity.this,
					PayProxyActivity.class);
			mIntent.putExtra("pay_url", payurl);
			// 199 is the only code onActivityResult acts on; a result with any other code just
			// finishes without a message.
			startActivityForResult(mIntent, 199);
			callBack("", 2);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during setup, such as a missing layout resource, reports a failure and
			// closes the screen.
			callBack("支付失败，请稍后再试", 1);
			KuPadPayActivity.this.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(
				R.getResourceValue(menuResource, "activity_ku_pad_pay"), menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 199) {
				// Any code but RESULT_OK, or a missing intent, is reported as a user cancel.
				if (RESULT_OK == resultCode && data != null) {
					// The sign is verified against the order id UserData holds when the result
					// arrives, so that id must still be the one for this payment.
					String signValue = data.getStringExtra("signvalue");
					String resultInfo = data.getStringExtra("resultinfo");
					Log.i("resultinfo", String.valueOf(resultInfo));
					Log.i("signValue", String.valueOf(signValue));
					// A missing sign counts as a failure, and the legality check is not run.
					if (signValue == null) {
						Log.i(TAG, "signValue is null");
						callBack("支付失败,请稍后再试", 1);
						KuPadPayActivity.this.finish();
					} else if (PayUtil.isLegalSign(signValue, UserData.getInstant()
							.getOrderId(), this)) {
						// 签名合法：通知结果并关闭activity
						callBack("支付完成，请稍后查询充值结果", 1);
						Log.i(TAG, "支付成功");
						KuPadPayActivity.this.finish();
					} else { 
						// 非法签名值，不处理，关闭activity
						Log.i(TAG, "非法签名值");
						callBack("支付失败,请稍后再试", 1);
						KuPadPayActivity.this.finish();
					}
				} else {
					// 支付未成功或没有返回数据，关闭activity
					Log.i(TAG, "resultCode is not success or data is null");
					callBack("您取消了支付", 1);
					KuPadPayActivity.this.finish();
				}
			} else {
				// 没有匹配到请求码就啥事都不干,关闭activity
				Log.i(TAG, "requestCode is not 199");
				KuPadPayActivity.this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("支付失败,请稍后再试", 1);
			finish();
		}
		// Runs even when handling above threw.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Posts msg to the KuPad handler with arg1 as the status: 2 when the pay screen opens, 1 with
	 * a final text. Nothing is sent when the handler or msg is null, so the caller then gets no
	 * result at all.
	 */
	private void callBack(String msg, int result) {
		if (mHandler != null && msg != null) {
			Message message = new Message();
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}

}
