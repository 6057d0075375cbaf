/*
 * Drives the loading UI of a payment WebView. A non-cancelable progress dialog is shown when each
 * page starts and dismissed when it finishes, and a fixed notice about the back key and the back
 * button is shown once, after the first page finishes. A load error dismisses the progress dialog,
 * sends a network-failure text with arg1 1 to the handler and finishes the host, so the context
 * passed in must be an Activity.
 */
package com.telrelix.paytype.baoruanpaylib;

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

public class BRWebViewClient extends WebViewClient {
	private Context mContext;
	private Handler mHandler;
	private ProgressDialog progressDialog;
	/**
	 * Set after the notice is first shown so later page loads skip it.
	 */
	private boolean isDialogShow = false;

	public BRWebViewClient(Context context, Handler handler) {
		mContext = context;
		this.mHandler = handler;
		progressDialog = new ProgressDialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("加载中...");
		progressDialog.setCancelable(false);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Failures from showing or dismissing dialogs are printed and otherwise ignored.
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
			if (!isDialogShow) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("温馨提示");
				builder.setPositiveButton("确定", null);
				builder.setMessage("    您已经进入宝软网充值界面，本次支付的金额将直接兑换成游戏货币并进入您的游戏账户。\n"
						+ "    为防止重复充值造成您的损失，在支付过程中按下手机返回键将直接退出充值界面，您可以点击“返回”按钮回到上一级进行操作。");
				builder.show();
				isDialogShow = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		progressDialog.dismiss();
		callBack("网络故障，请稍后再试", 1);
		((Activity) mContext).finish();
		super.onReceivedError(view, errorCode, description, failingUrl);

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
