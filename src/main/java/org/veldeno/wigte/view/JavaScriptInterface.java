package org.veldeno.wigte.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class JavaScriptInterface {
	public Activity mContext;
	private DialogInterface mDialog;
	private WebView mWebView;

	/** Instantiate the interface and set the context */
	public JavaScriptInterface(Activity c,WebView w) {
		mContext = c;
		mWebView = w;
	}
	/** Instantiate the interface and set the dialog */
	public JavaScriptInterface(DialogInterface c,WebView w) {
		mDialog = c;
		mWebView = w;
	}

	/** Show a toast from the web page */
	/**
	 * 显示消息
	 * 
	 * @param c
	 *            显示内容
	 * @param change
	 *            true LONG,false 短
	 */
	@JavascriptInterface
	public void toast(final String c, final boolean change) {
		// The page calls in on the web view's background thread; the toast is shown on the UI
		// thread.
		mWebView.post(new Runnable() {
			public void run() {
				// Only this flag picks the duration: true shows a long toast, false a short one.
				if (change) {
					Toast.makeText(mWebView.getContext(), c, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mWebView.getContext(), c, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@JavascriptInterface
	public void alert(final String s, final String t) {
		mWebView.post(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(mWebView.getContext())
						.create();
				alertDialog.setMessage(t);
				alertDialog.setTitle(s);
				alertDialog.show();
			}
		});
	}

	@JavascriptInterface
	public void alert(final String s) {
		mWebView.post(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(mWebView.getContext())
						.create();
				alertDialog.setMessage(s);
				alertDialog.show();
			}
		});
	}

	@JavascriptInterface
	public void refresh() {
		mWebView.post(new Runnable() {
			public void run() {
				mWebView.reload();
			}
		});
	}

	/**
	 * Finishing the activity takes priority; the dialog is dismissed only when no activity was
	 * given, and with neither set nothing happens.
	 */
	@JavascriptInterface
	public void close() {
		if (mContext != null) {
			mContext.finish();
		} else if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Passes the code to native code first, then closes the page's host, so the host is gone right
	 * after any message.
	 */
	@JavascriptInterface
	public void sendMsg(int what){
		nativeSendMsg(what);
		close();
	}

	public static native void nativeSendMsg(int what);
}
