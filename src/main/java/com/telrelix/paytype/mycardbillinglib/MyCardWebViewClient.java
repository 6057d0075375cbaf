/*
 * Watches page loads in the MyCard WebView. It shows a non-cancelable progress dialog while a page
 * loads and decides the payment outcome from the finished URL. Each finished URL is matched by
 * substring against the success, failed and data URLs in MyCardHelper, in that order. A match
 * posts arg1 1 with a status text and finishes the hosting activity, and a load error does the
 * same with a network message. The context passed in must be an Activity, because it is cast to
 * one to finish.
 */
package com.telrelix.paytype.mycardbillinglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyCardWebViewClient extends WebViewClient {
	/**
	 * Limits the notice dialog to a single showing per client instance, even across many
	 * intermediate pages.
	 */
	private boolean isDialogShow;
	private Context mContext;
	private ProgressDialog progressDialog;
	private Handler mHandler;
	private static final String TAG = "MyCardWebViewClient";

	public MyCardWebViewClient(Context mContext,Handler mHandler) {
		this.isDialogShow = false;
		this.mContext = mContext;
		this.mHandler = mHandler;
		// Built once and reused: it is shown on every page start and dismissed when a page
		// finishes or fails.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("加載中...");
		progressDialog.setCancelable(false);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		try {
			progressDialog.dismiss();
			// If any of the three URLs was never set, contains(null) throws and the catch only
			// prints it, so no result is posted for that page.
			if (url.contains(MyCardHelper.getSuccess_url())){
				callBack("支付完成，請稍後回到遊戲查看充值結果", 1);
				((Activity) mContext).finish();
			} else if (url.contains(MyCardHelper.getFailed_url())) {
				callBack("支付失敗，請重新操作", 1);
				((Activity) mContext).finish();
			} else if (url.contains(MyCardHelper.getData_url())) {
				callBack("正在處理，請稍後回到遊戲查看充值結果", 1);
				((Activity) mContext).finish();
			} else {
				// Show the notice only once per payment page
				if (!isDialogShow) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("溫馨提示");
					builder.setPositiveButton("确定", null);
					builder.setMessage("    您已進入MyCard交易界面，本次支付的金額將直接兌換成遊戲貨幣進入您的遊戲帳戶。"
							+ "\n" + "    為防止重複充值造成您的損失，在支付過程中按下手機返回鍵將直接退出充值界面。");
					builder.show();
					isDialogShow = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		progressDialog.dismiss();
		callBack("網絡故障，請稍後再試", 1);
		((Activity) mContext).finish();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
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
