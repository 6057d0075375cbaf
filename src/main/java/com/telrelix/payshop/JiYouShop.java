/*
 * Opens the GLChargeUI recharge dialog for one goods entry, passing the order id, reserve1, a rate
 * equal to the user exchange value divided by 10, and the goods money. When that dialog is
 * dismissed, callBack shows a non-cancelable progress dialog. A new thread waits 1.5 seconds,
 * closes the dialog and sends an empty message with code 2 to the caller's Handler. The progress
 * dialog is created in pay, so callBack relies on pay having run first.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.shandagames.gameplus.api.callback.GLDialogDismissCB;
import com.shandagames.gameplus.sdk.lite.api.GLChargeUI;

import java.util.Map;

public class JiYouShop extends PayShop {
	private Handler mHandler;
	private ProgressDialog mDialog;
	public JiYouShop() {
		Resource drawable = R.getResource("drawable");
		Resource mString = R.getResource("string");
		shopIcon = R.getResourceValue(drawable, "payment_jiyou");
		shopNameId = R.getResourceValue(mString, "jiyou_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID) {
		if (context != null && goodsId >= 0 && handler != null) {
			// Prepared here but shown only in callBack, after the recharge UI closes.
			mDialog=new ProgressDialog(context);
			mDialog.setMessage("即将返回游戏，如支付成功请稍后进入游戏查询");
			mDialog.setCancelable(false);
			this.mHandler = handler;
			Goods g = goodsList.get(goodsId);
			// The cast needs an Activity context; any other Context type throws
			// ClassCastException, which this method does not catch.
			GLChargeUI.rechargeRMBCoinInGame((Activity) context,
					UserData.getInstant().getOrderId(),
					this.reserve1,
					UserData.getInstant().getExchange() / 10f,//汇率
					g.getMoney(),//充值金额
					new GLDialogDismissCB() {
						@Override
						public void onDismiss(Map dd) {
							callBack("", 2);
						}
					});
		}
		return false;
	}


	private void callBack(String message, int payResult) {
		if (mDialog != null) {
			mDialog.show();
			//新开一个线程来让进度条显示1.5秒再消失
			new Thread(){
				public void run() {
					// Prepares a Looper on this worker thread; the Looper.loop call at the end
					// keeps the thread in that loop after the message is sent.
					Looper.prepare();
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mDialog.dismiss();
					if (mHandler != null && message != null) {
						Message m = new Message();
						m.arg1 = payResult;
						m.obj = message;
						m.setTarget(mHandler);
						m.sendToTarget();
					}
					Looper.loop();
				}
			}.start();
		}else{
			// With no dialog, the message is sent at once and without the delay.
			if (mHandler != null && message != null) {
				Message m = new Message();
				m.arg1 = payResult;
				m.obj = message;
				m.setTarget(mHandler);
				m.sendToTarget();
			}
		}

	}
}
