/*
 * Drives a WebView through a card payment page. A progress dialog that cannot be cancelled stays
 * up while each page loads. When a finished page's URL contains the return URL from MyCardHelper,
 * the client runs a script that passes the page body's HTML to a page-side local_obj.showSource
 * call. A load error on most URLs sends a code 1 message to the constructor's handler and finishes
 * the hosting Activity.
 */
package com.telrelix.paytype.mycardpointlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyCardWebViewClient extends WebViewClient {

	private ProgressDialog progressDialog;
	private Context mContext;
	private Handler mHandler;
	private boolean isDialogShow = false;

	private static final String TAG = "MyCardWebViewClient";

	public MyCardWebViewClient(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		// One dialog is built per client and reused for every page, so each page start shows it
		// and each finish or error dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("\u52a0\u8f09\u4e2d...");
		progressDialog.setCancelable(false);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			Log.i(TAG, url);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			Log.i(TAG, "onPageFinished ==>" + url);
			progressDialog.dismiss();
			// If the return URL was never set, contains throws, and the catch below only logs it.
			if (url.contains(MyCardHelper.getBack_url())) {
				Log.i(TAG, "get backurl");
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Log.e(TAG, "description ==> " + description);
		Log.e(TAG, "failingUrl ==> " + failingUrl);
		Log.e(TAG, "errorCode ==> " + errorCode);
		// Only errors on URLs without this substring end the payment; the dialog is dismissed
		// either way. The cast requires the context to be an Activity.
		if (failingUrl.contains("facebook")) {
			progressDialog.dismiss();
		}else {
			progressDialog.dismiss();
			callBack(
					"\u7db2\u7d61\u6545\u969c\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66", 1);
			((Activity) mContext).finish();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * Sends nothing when there is no handler or the message is null; the code goes in arg1 and the
	 * text in obj.
	 */
	private void callBack(String message, int resultInt) {
		if (mHandler != null && message != null) {
			Message m = new Message();
			m.arg1 = resultInt;
			m.obj = message;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
}
