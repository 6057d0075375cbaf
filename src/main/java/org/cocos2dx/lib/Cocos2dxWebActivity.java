package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * 在应用内打开网页的 Activity。
 */
public class Cocos2dxWebActivity extends Activity {

	private static final String TAG = "WebActivity";
	public static final String KEY_URL = "key_url";
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String url;

	private static final String KEY_JSI = "jsi";
	private static final String PREFIX_MARKET = "market://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Intent must carry extras with KEY_URL; getExtras returns null when there are none,
		// which would throw here.
		url = getIntent().getExtras().getString(KEY_URL);
		setupWidget();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 创建窗口
	 */
	private void setupWidget() {
		// requestWindowFeature has to run before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout layout = new RelativeLayout(this);
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mProgressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		mProgressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(params);

		new Button(this);

		// The WebView is added before the progress bar so the bar is drawn on top of it.
		layout.addView(mWebView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(mProgressBar);
		setContentView(layout);

		mWebView.loadUrl(url);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading-->url:" + url);

			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
			if (isMarketUrl(url)) {
				openWithMarket(url);
				mProgressBar.setVisibility(View.GONE);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted-->url:" + url);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished-->url:" + url);
			mProgressBar.setVisibility(View.GONE);
		}

	}

	private boolean isMarketUrl(String url) {
		return url.toLowerCase().indexOf(PREFIX_MARKET) != -1;
	}

	private void openWithMarket(String url) {
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent KEY) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return false;
	}

}
