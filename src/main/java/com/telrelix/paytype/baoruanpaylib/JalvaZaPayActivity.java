/*
 * Shows a payment web page from the launch Intent's url extra and reports to the Handler held by
 * JalvaZaHelper through Messages whose arg1 is a code and obj a text. The page runs JavaScript
 * under a BRWebViewClient that shares the same handler. The back button and the back key both send
 * the same exit text with arg1 1.
 */
package com.telrelix.paytype.baoruanpaylib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class JalvaZaPayActivity extends Activity {
	private static final String TAG = "JalvaZaPayActivity";
	private WebView webView;
	private Resource layoutResource;
	private Resource idResource;
	private Resource menuResource;
	private Button backButton;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			layoutResource = R.getResource("layout");
			idResource = R.getResource("id");
			menuResource = R.getResource("menu");
			setContentView(R.getResourceValue(layoutResource,
					"activity_bao_ruan_pay"));

			webView = (WebView) findViewById(R.getResourceValue(idResource,
					"payment_jalvaza_wv"));
			backButton = (Button) findViewById(R.getResourceValue(idResource,
					"jalvaza_pay_backbutton"));

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					Log.i(TAG, "back");
					callBack("您退出了支付界面", 1);
				}
			});

			// Read after the views are set up, so an exception before this line leaves it null and
			// the catch below sends nothing.
			mHandler = JalvaZaHelper.getmHandler();
			String url = getIntent().getStringExtra("url");

			// A null or empty url sends an error text with arg1 1 without loading anything; a
			// usable url sends an empty arg1 2 message once loading starts.
			if (url != null && !url.equals("")) {
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);

				webView.setVisibility(View.VISIBLE);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebChromeClient(new WebChromeClient());
				webView.setWebViewClient(new BRWebViewClient(this, mHandler));
				webView.loadUrl(url);
				callBack("", 2);
			} else {
				Log.e(TAG, "can not get url");
				callBack("玩家信息异常,请稍后再试", 1);
			}
		} catch (Exception e) {
			callBack("支付失败，请稍后再试", 1);
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;
		// The exit text is sent before the default back handling, which both branches leave to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "back");
			callBack("您退出了支付界面", 1);
			onKeyDown = super.onKeyDown(keyCode, event);
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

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
