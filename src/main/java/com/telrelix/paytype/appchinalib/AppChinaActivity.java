/*
 * Starts a paid purchase through PayProxyActivity and reports each outcome to a Handler as a
 * Message whose arg1 is a code and obj a text. onCreate copies the launch Intent's extras into a
 * PayRequest, starts the proxy for result with request code 199 and sends an empty arg1 2 message.
 * onActivityResult later checks the returned sign value against the current order id and sends an
 * arg1 1 text before finishing. The Handler is read from AppChinaHelper when the activity object
 * is built, so setmHandler must be called before launching it.
 */
package com.telrelix.paytype.appchinalib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.appchina.pay.api.android.PayConnect;
import com.appchina.pay.api.android.PayProxyActivity;
import com.appchina.pay.api.android.PayRequest;
import com.appchina.pay.api.android.PayUtil;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.UserData;

public class AppChinaActivity extends Activity {

	private static final String TAG = "AppChinaActivity";
	private Resource layoutResource;
	private Resource menuResource;
	/**
	 * Read once at construction; a null handler turns every callBack into a no-op.
	 */
	private Handler mHandler = AppChinaHelper.getmHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");

			Intent infoIntent = getIntent();
			PayConnect.getInstance(this).init(
					infoIntent.getStringExtra("waresId"));

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.getResourceValue(layoutResource,
					"activity_ku_pad_pay"));

			Intent payIntent = new Intent(this, PayProxyActivity.class);
			PayRequest payRequest = new PayRequest(this);
			payRequest.addParam("appkey",
					infoIntent.getStringExtra("appkey"));
			payRequest.addParam("appmodkey",
					infoIntent.getStringExtra("appmodkey"));
			payRequest.addParam("appresppkey",
					infoIntent.getStringExtra("appresppkey"));
			payRequest.addParam("waresId",
					infoIntent.getStringExtra("waresId"));
			// Missing int extras fall back to 0 through getIntExtra.
			payRequest.addParam("chargepoint",
					infoIntent.getIntExtra("chargepoint", 0));
			payRequest.addParam("quantity",infoIntent.getIntExtra("quantity", 0));
			payRequest.addParam("exorderno",
					infoIntent.getStringExtra("exorderno"));
			payRequest.addParam("price",
					infoIntent.getIntExtra("price", 0));
			payRequest.addParam("keyflag",
					infoIntent.getIntExtra("keyflag", 0));

			payIntent.putExtra("pay_url", payRequest.toString());
			startActivityForResult(payIntent, 199);
			// Sent only after the proxy is started; any exception during setup instead sends a
			// failure text with arg1 1 and closes this screen.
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
		Log.i(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
		try {
			if (requestCode == 199) {
				// Any result code other than RESULT_OK, or a null data Intent, is reported as a
				// cancellation text.
				if (RESULT_OK == resultCode && null != data) {
					String signValue = data.getStringExtra("signvalue");
					String resultInfo = data.getStringExtra("resultinfo");

					// 因为在支付结果页面传回的data中已经解析了resultinfo和signvalue，
					// 所以我们在这里就根据上面两个值来校验data的合法性
					Log.i("resultinfo", String.valueOf(resultInfo));
					Log.i("signValue", String.valueOf(signValue));
					if (signValue == null) {
						Log.i(TAG, "signValue is null");
						callBack("支付失败,请稍后再试", 1);
						finish();
					} else if (PayUtil.isLegalSign(signValue, UserData.getInstant()
							.getOrderId(), this)) {
						callBack("支付完成，请稍后查询充值结果", 1);
						Log.i(TAG, "支付成功");
						finish();
					} else {
						Log.i(TAG, "非法签名值");
						callBack("支付失败,请稍后再试", 1);
						finish();
					}
				} else {
					Log.i(TAG, "resultCode is not success or data is null");
					callBack("您取消了支付", 1);
					finish();
				}
			} else {
				Log.i(TAG, "requestCode is not 199");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("支付失败,请稍后再试", 1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void callBack(String msg, int result) {
		// Empty strings still go out, so the empty arg1 2 message reaches the handler; only null
		// text or a missing handler skips sending.
		if (mHandler != null && msg != null) {
			Message message = new Message();
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();

		}
	}
}
