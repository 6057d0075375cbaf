/*
 * Shows a web page in a full-screen dialog with no title, and builds its WebView the first time
 * the dialog is shown. Callers set a WebViewClient and then call show. onCreate creates the
 * content frame and calls setUpWebView, which hands that client to the WebView and loads the URL,
 * so a client set after the first show is not used. The back key dismisses the dialog and passes
 * the event to the client's onUnhandledKeyEvent.
 */
package com.telrelix.paytype.downjoypaylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class DjDialog extends Dialog {
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private WebView webView;
	private String url;
	private FrameLayout mContent;
	private WebViewClient webViewClient;

	private Context mContext;

	public DjDialog(Context context, String url, WebViewClient webViewClient) {
		super(context);
		this.url = url;
		this.webViewClient = webViewClient;
	}
	/**
	 * Only this constructor records the context, and show casts it to Activity, so the context
	 * passed here must be an Activity.
	 */
	public DjDialog(Context context, String url) {
		super(context);
		mContext = context;
		this.url = url;
	}

	public void setWebViewClient(final WebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		// mContent has to exist before setUpWebView runs, because that method adds the WebView
		// container to it.
		mContent = new FrameLayout(getContext());
		setUpWebView();
		mContent.setLayoutParams(FILL);

		getContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		
		addContentView(mContent, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		FrameLayout webViewContainer = new FrameLayout(getContext());
		webView = new WebView(getContext()) {
			// 重写onKeyDown事件，当用户按返回键的时候，关闭dialog
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// The dialog is dismissed first and then the client is told about the back key;
				// DownjoyPayment's client turns this into a cancel callback. The key still reaches
				// the WebView's default handling below.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 取消dialog对话框
					DjDialog.this.dismiss();
					// 将返回键事件交给webViewClient处理
					webViewClient.onUnhandledKeyEvent(this, event);
				}
				return super.onKeyDown(keyCode, event);
			}
		};
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setLayoutParams(FILL);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setSavePassword(false);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(webViewClient);
		webView.requestFocus();
		webView.loadUrl(url);
		WebSettings ws = webView.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(false);
		webViewContainer.addView(webView);
		webViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContent.addView(webViewContainer);
	}

	@Override
	public void show() {
		Activity activity = (Activity) mContext;
		// Checks the parent activity when this one is embedded, otherwise the activity itself.
		// Showing is skipped while that activity is finishing, because a dialog cannot attach to a
		// window that is going away.
		boolean isRunning = !(activity.getParent() != null ? activity.getParent() : activity).isFinishing();
		if (isRunning) {
			super.show();
		}
	}
}
