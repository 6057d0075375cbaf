/*
 * Forwards the incoming intent's extras unchanged to YeepayPlugin and launches it for a result
 * with request code 200. Right after launching, it posts an empty message with arg1 2 to the
 * Handler taken from YeePayHelper. A setup exception instead posts the failure text with arg1 1
 * and finishes. The returned result goes only to the superclass, so no payment outcome reaches the
 * handler from this class.
 */
package com.telrelix.paytype.yeepaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.yeepay.android.plugin.YeepayPlugin;

public class YeePayActivity extends Activity {

	private static final String TAG = "KuPadPayActivity";
	private Resource layoutResource;
	private Resource menuResource;
	/**
	 * Captured when the instance is constructed, so YeePayHelper.setmHandler must run before the
	 * activity starts.
	 */
	private Handler mHandler = YeePayHelper.getmHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.getResourceValue(layoutResource,
					"activity_ku_pad_pay"));
			Intent infoIntent = this.getIntent();
			Bundle extra = infoIntent.getExtras();

			Intent payIntent = new Intent(YeePayActivity.this, YeepayPlugin.class);
			payIntent.putExtras(extra);
			startActivityForResult(payIntent, 200);
			// The empty string passes callBack's null check, so the handler receives arg1 2 as
			// soon as the plugin is launched, before any payment result exists.
			callBack("", 2);
		} catch (Exception e) {
			e.printStackTrace();
			callBack("支付失败，请稍后再试", 1);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(
				R.getResourceValue(menuResource, "activity_ku_pad_pay"), menu);
		// The menu resource is looked up under the same name as the layout, but in the menu
		// resource group.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void callBack(String msg, int result) {
		if (mHandler == null || msg == null) {
			return;
		} else {
			Message message = new Message();
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}
}
