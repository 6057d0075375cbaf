/*
 * A RelativeLayout that stacks four children: a JavaScript-enabled WebView, a centered loading
 * spinner, a top-right close button and a full-size border image. The WebViewClient shows the
 * spinner when a page starts and hides it when the page finishes. BrowserDialog wires the close
 * button and the script bridge through the getters. The context must be an Activity, because getPx
 * casts it to read display metrics.
 */
package org.veldeno.wigte.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalvaza.sdk.R;

import java.util.Map;

public class BrowserLayout extends RelativeLayout {
	private WebChromeClient joyWebChromeClient = new WebChromeClient() {

	};

	private WebViewClient joyWebViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			pbLoading.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// bringToFront makes pbLoading the last child drawn, so it appears above the WebView
			// and the border.
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.bringToFront();
		}

	};
	private Context mContext = null;
	private WebView mWebView = null;
	private ImageButton closeBtn = null;
	private ImageView borderView = null;

	private ProgressBar pbLoading = null;
	private String url;

	private Map<String, String> params;

	public BrowserLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BrowserLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public BrowserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Converts dp to px with integer math: at 480 dpi, 4dp gives 480*4/160 = 12px. A non-Activity
	 * context throws ClassCastException.
	 */
	private int getPx(int dip) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi * dip / 160;
	}

	private void init() {
		pbLoading = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pbLoading.setLayoutParams(lp);
		// INVISIBLE still reserves layout space; onPageStarted makes it visible.
		pbLoading.setVisibility(View.INVISIBLE);
		// The rule is added after setLayoutParams but still applies, because lp is the same
		// object.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		mWebView = new WebView(mContext);
		WebSettings webSettings = mWebView.getSettings();
		// A wide viewport with overview mode scales pages to fit the view width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebChromeClient(joyWebChromeClient);
		mWebView.setWebViewClient(joyWebViewClient);
		
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A 4dp inset on every side keeps the page inside the border image.
		int margin = getPx(4);
		llp.topMargin = margin;
		llp.bottomMargin = margin;
		llp.leftMargin = margin;
		llp.rightMargin = margin;
		mWebView.setLayoutParams(llp);

		closeBtn = new ImageButton(mContext);
		closeBtn.setBackgroundResource(R.drawable.common_send_btn_bg_nor);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtn.setLayoutParams(layoutParams);

		borderView = new ImageView(mContext);
		borderView.setBackgroundResource(R.drawable.border);
		LayoutParams bvlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		borderView.setLayoutParams(bvlp);

		// Children are drawn in add order, so borderView sits above the WebView, spinner and close
		// button until bringToFront reorders pbLoading.
		addView(mWebView);
		addView(pbLoading);
		addView(closeBtn);
		addView(borderView);
		mWebView.requestFocus();
	}

	public ImageButton getCloseBtn() {
		return closeBtn;
	}
	
	public WebView getWebView() {
		return mWebView;
	}
	
	public void loadUrl(String url) {
		loadUrl(url, null);
	}
	
	/**
	 * Both overloads end here, and the request is made with the URL alone.
	 */
	public void loadUrl(String url, Map<String, String> params) {
		mWebView.loadUrl(url);
	}
}
