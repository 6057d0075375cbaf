/*
 * Shows a payment web page full-screen and reports what happens to a Handler taken from
 * MyCardHelper. onCreate looks up the layout and view ids by name at runtime and reads the "url"
 * extra. If the URL is present, it loads it in a WebView with JavaScript on; otherwise it reports
 * a failure and closes. Results go through callBack as Messages, with a result code in arg1 and
 * text in obj: 2 once loading starts, and 1 on exit, on error, or when page script returns content
 * through the "local_obj" bridge.
 */
package com.telrelix.paytype.mycardpointlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class MyCardPayActivity extends Activity {
	private static final String TAG = "MycardPayActivity";
	private Resource layoutResource;
	private Resource idResource;
	private Resource menuResource;

	private WebView webView;
	private Handler mHandler;
	private Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			layoutResource = R.getResource("layout");
			idResource = R.getResource("id");
			menuResource = R.getResource("menu");
			setContentView(R.getResourceValue(layoutResource,
					"activity_mycard_pay"));
			webView = (WebView) this.findViewById(R.getResourceValue(idResource,
					"payment_mycard_wv"));
			backButton = (Button) this.findViewById(R.getResourceValue(
					idResource, "mycard_pay_backbutton"));
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					Log.i(TAG, "back");
					callBack(
							"\u60a8\u9000\u51fa\u4e86\u652f\u4ed8\u754c\u9762",
							1);
				}
			});
			// If anything earlier in the try throws, mHandler is still null, so the catch block's
			// callBack sends nothing.
			mHandler = MyCardHelper.getmHandler();

			Intent intent = getIntent();
			String url = intent.getStringExtra("url");

			if (url != null && !url.equals("")) {
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.setVerticalScrollBarEnabled(false);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setVisibility(View.VISIBLE);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebChromeClient(new WebChromeClient());
				webView.setWebViewClient(new MyCardWebViewClient(this, mHandler));
				webView.addJavascriptInterface(new InJavaScriptLocalObj(),
						"local_obj");
				webView.loadUrl(url);
				// Code 2 goes out as soon as loading starts, not when the page finishes.
				callBack("", 2);
			} else {
				Log.e(TAG, "can not get url");
				callBack("\u73a9\u5bb6\u4fe1\u606f\u7570\u5e38\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66",
						1);
				finish();
			}
		} catch (Exception e) {
			callBack("\u5167\u90e8\u932f\u8aa4\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66",
					1);
			e.printStackTrace();
			finish();
		}
	}

	final class InJavaScriptLocalObj {
		/**
		 * The page calls this as local_obj.showSource on a WebView thread rather than the UI
		 * thread; it forwards the given string with code 1 and then closes the activity.
		 */
		@JavascriptInterface
		public void showSource(String html) {
			callBack(html, 1);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean reBoolean;
		// The back key sends the exit message first and then defers to the default handling, which
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "back");
			callBack("\u60a8\u9000\u51fa\u4e86\u652f\u4ed8\u754c\u9762", 1);
			reBoolean = super.onKeyDown(keyCode, event);
		} else {
			reBoolean = super.onKeyDown(keyCode, event);
		}
		return reBoolean;

	}

	private void callBack(String message, int resultInt) {
		// A null message or a missing handler drops the result silently, while an empty string is
		// still sent, as the code-2 call relies on.
		if (mHandler != null && message != null) {
			Message m = new Message();
			m.arg1 = resultInt;
			m.obj = message;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}

}
