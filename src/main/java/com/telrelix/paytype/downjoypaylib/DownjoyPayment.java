/*
 * Opens a payment web page in a DjDialog and reports its outcome to a PaymentListener. dialog
 * copies the DownjoyPaymentTO fields into a parameter bundle. genUrl rebuilds a transfer object
 * from that bundle and lets the listener produce the query string. The resulting URL is loaded
 * with a DJPayWebViewClient that watches for the success redirect. A success redirect, a load
 * error or the back key each end in a listener call.
 */
package com.telrelix.paytype.downjoypaylib;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DownjoyPayment {
	public static final String REDIRECT_URI = "djpayment://success";
	public void dialog(Context context, String serviceUrl, DownjoyPaymentTO paymentTO, Bundle parameters, final PaymentListener listener){
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Util.alert(context, "Application require permission to access the Internet");
		} else {
			// Writes into the caller's bundle, overwriting any entries that already use these
			// eight names.
			parameters.putString("mid", paymentTO.mid);
			parameters.putString("gid", paymentTO.gid);
			parameters.putString("sid", paymentTO.sid);
			parameters.putString("uif", paymentTO.uif);
			parameters.putString("utp", paymentTO.utp);
			parameters.putString("eif", paymentTO.eif);
			parameters.putString("bakurl", paymentTO.bakurl);
			parameters.putString("timestamp", paymentTO.timestamp);
			DjDialog myWebviewDialog = new DjDialog(context, genUrl(serviceUrl,parameters,listener));
			myWebviewDialog.setWebViewClient(new DJPayWebViewClient(listener, myWebviewDialog));
			myWebviewDialog.show();
		}
	}
	
	public void dialog(Context context, String serviceUrl, DownjoyPaymentTO paymentTO, final PaymentListener listener){
        dialog(context,serviceUrl,paymentTO,new Bundle(), listener);
	}
	
	/**
	 * The listener builds the whole query string. For joining, "pay/do" gives "pay/do?" plus the
	 * string, and "pay/do?a=1" gives "pay/do?a=1&" plus it. A URL that already ends in "?" or "&"
	 * has the string appended directly.
	 */
	private String genUrl(String servicaUrl, Bundle parameters, PaymentListener listener){
		DownjoyPaymentTO paymentTO = Util.genDownjoyPaymentTO(parameters);
		String str = listener.onQueryStringCreate(paymentTO);
		Log.d("", servicaUrl + "?" + str);
		if(servicaUrl.indexOf("?") > -1){
			return servicaUrl + (servicaUrl.endsWith("?") || servicaUrl.endsWith("&") ? "" : "&") + str;
		}else{
			return servicaUrl + "?" + str;
		}
	}
	
	private class DJPayWebViewClient extends WebViewClient {
		private PaymentListener listener;
		private ProgressDialog progressDialog;
		private Dialog dialog;

		public DJPayWebViewClient(PaymentListener listener,Dialog dialog) {
			progressDialog = new ProgressDialog(dialog.getContext());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage("加载中...");
			this.dialog = dialog;
			this.listener = listener;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			// Always returns true. The success redirect is parsed and handed to onComplete before
			// the dialog closes, and any other URL is loaded again in the same view.
			if (url.startsWith(REDIRECT_URI)) {
				Bundle values = Util.parseUrl(url);
				listener.onComplete(values);
				dialog.dismiss();
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("djdailog", "[description:" + description + "] [errorCode:"
					+ errorCode + "] [failingUrl:" + failingUrl + "]");
			listener.onError(new Error(description));
			dialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Showing can fail if the window behind the context is gone; such failures are only
			// printed, so the page load goes on.
			try{
				progressDialog.show();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			super.onUnhandledKeyEvent(view, event);
			// DjDialog's WebView calls this after dismissing the dialog on the back key, and it
			// turns the key into a cancel.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				listener.onCancel();
			}
		}
	}
}
