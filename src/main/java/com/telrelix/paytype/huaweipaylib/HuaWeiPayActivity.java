/*
 * Shows the HuaWei payment layout, immediately reports arg1 2 with empty text to the Handler from
 * HuaWeiHelper, then closes. Any exception during setup instead reports arg1 1 with a failure
 * text.
 */
package com.telrelix.paytype.huaweipaylib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class HuaWeiPayActivity extends Activity {
	private static final String TAG = "KuPadPayActivity";
	private Resource layoutResource;
	private Resource menuResource;
	/**
	 * Captured when the activity is constructed, so setmHandler must run before the activity is
	 * launched.
	 */
	private Handler mHandler = HuaWeiHelper.getmHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");
			// Must come before setContentView, because Android rejects window features requested
			// after content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.getResourceValue(layoutResource,
					"activity_huawei_pay"));
			getIntent().getExtras();

			callBack("", 2);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			callBack("支付失败，请稍后再试", 1);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
				R.getResourceValue(menuResource, "activity_huawei_pay"), menu);
		return true;
	}

	/**
	 * Skips sending when there is no Handler or no message text.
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
