/*
 * A dimmed full-screen dialog that shows a BrowserLayout and loads a URL into it. The view is
 * built in show rather than in the constructor, so setUrl can change the target first. show then
 * builds the layout and registers a JavaScriptInterface named "jsi". It then loads the URL, or
 * dismisses immediately if none was set. The most recently constructed dialog is kept in
 * mInstance.
 */
package org.veldeno.wigte.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * 弹窗式浏览器
 */
public class BrowserDialog extends Dialog {

	/**
	 * Assigned in the constructor and static, so it holds the last dialog created even after that
	 * dialog is dismissed.
	 */
	public static BrowserDialog mInstance = null;

	private static final String TAG = "BrowserDialog";
	private String mUrl = null;
	private Map<String, String> mParams = null;

	private RelativeLayout rlRoot = null;
	private BrowserLayout mBrowserLayout = null;
	private Context mContext = null;

	public BrowserDialog(Context context, String url) {
		this(context, url, null);
	}

	/**
	 * Theme_Panel plus FLAG_DIM_BEHIND with dimAmount 0.5 darkens the window behind the dialog by
	 * half.
	 */
	public BrowserDialog(Context context, String url, Map<String, String> params) {
		super(context, android.R.style.Theme_Panel);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;// 背景遮盖的暗度
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 该Flag可以灰暗周围的背景
		mContext = context;
		mUrl = url;
		mParams = params;
		mInstance = this;
	}

	private void initView() {
		rlRoot = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlRootLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlRoot.setLayoutParams(rlRootLP);

		mBrowserLayout = new BrowserLayout(mContext);
		RelativeLayout.LayoutParams rlContentLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrowserLayout.setLayoutParams(rlContentLP);

		rlRoot.addView(mBrowserLayout);
		setContentView(rlRoot);
		setupListener();

		// Page scripts reach the bridge object under the global name jsi.
		mBrowserLayout.getWebView().addJavascriptInterface(new JavaScriptInterface(this, mBrowserLayout.getWebView()), "jsi");
	}

	private void setupListener() {
		mBrowserLayout.getCloseBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void loadUrl() {
		if (mUrl != null && !"".equals(mUrl)) {
			// A non-null params map selects the two-argument load; otherwise the URL is loaded
			// alone.
			if (mParams != null) {
				loadUrl(mUrl, mParams);
			} else {
				loadUrl(mUrl);
			}
		} else {
			// 调用者不进行strUrl的设置，直接show，等同于直接取消，此时显示的Dialog将被取消
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Stops any page load in progress so the WebView does not keep working after the dialog
		// closes.
		mBrowserLayout.getWebView().stopLoading();
		super.dismiss();
	}

	public void loadUrl(String url) {
		Log.d(TAG, "loadUrl:" + url);
		mBrowserLayout.loadUrl(url);
	}

	public void loadUrl(String url, Map<String, String> params) {
		Log.d(TAG, "loadUrl:" + url);
		mBrowserLayout.loadUrl(url, params);
	}

	/**
	 * Takes effect only on the next show, since loadUrl reads these fields there.
	 */
	public void setUrl(String strUrl, Map<String, String> dialogPrams) {
		mUrl = strUrl;
		this.mParams = dialogPrams;
	}

	@Override
	public void show() {
		super.show();
		// initView runs on every show, so each show builds a fresh layout, WebView and bridge; it
		// must precede loadUrl, which uses mBrowserLayout.
		initView();
		loadUrl();
	}
}
