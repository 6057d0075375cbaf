/*
 * Shows the MyCard payment page in a full-screen WebView and reports outcomes through the handler
 * stored in MyCardHelper. onCreate loads the intent's url extra with JavaScript on and hands page
 * tracking to MyCardWebViewClient. That client shares the same handler and finishes this activity
 * when a result page loads. Leaving through the back button or the back key posts an exit message
 * with arg1 1.
 */
package com.telrelix.paytype.mycardbillinglib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class MyCardPayActivity extends Activity {
	private Button backButton;
	private WebView webView;
	private Handler mHandler;
	private Resource menuResource;
	private Resource idResource;
	private Resource layoutResource;
	private static final String TAG = "MycardPayActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			layoutResource = R.getResource("layout");
			idResource = R.getResource("id");
			menuResource = R.getResource("menu");
			setContentView(R.getResourceValue(layoutResource, "activity_mycard_pay"));
			webView = (WebView) findViewById(R.getResourceValue(idResource, "payment_mycard_wv"));
			backButton = (Button) findViewById(R.getResourceValue(idResource, "mycard_pay_backbutton"));
			backButton.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// finish() only schedules the close, so the message below is still posted.
					MyCardPayActivity.this.finish();
					Log.i(TAG, "back");
					callBack("您退出了支付界面", 1);
				}
			});
			// Read here rather than when the field is set up, so MyCardHelper must hold the
			// handler before onCreate runs; a null handler silences every callBack.
			mHandler = MyCardHelper.getmHandler();
			String url = getIntent().getStringExtra("url");
			// A null url and an empty url both count as missing and close the screen with an
			// error.
			if (url != null && !(url.equals(""))) {
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVisibility(View.VISIBLE);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebChromeClient(new WebChromeClient());
				webView.setWebViewClient(new MyCardWebViewClient(this, mHandler));
				webView.loadUrl(url);
				// arg1 2 tells the caller the page has opened; final results use 1.
				callBack("", 2);
			} else {
				Log.e(TAG, "can not get url");
				callBack("玩家信息異常，請稍後再試", 1);
				MyCardPayActivity.this.finish();
			}
		} catch (Exception e) {
			callBack("內部錯誤，請稍後再試", 1);
			e.printStackTrace();
			MyCardPayActivity.this.finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "back");
			callBack("您退出了支付界面", 1);
			// Back falls through to the default handling, which closes the activity.
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same contract as the client's callBack: it is skipped when the handler or msg is null.
	 */
	private void callBack(String msg, int result) {
		if (mHandler != null&&msg!=null) {
			Message message = new Message();
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}
}
