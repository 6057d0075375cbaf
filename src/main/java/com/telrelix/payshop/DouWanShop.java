/*
 * Opens the DouwanSDKManager payment view with the instance id, user id and order id from
 * UserData. A background thread then waits 1.5 seconds and posts an empty message with code 2 to
 * the caller's Handler. Guard and exception failures post code 1 through callBack.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.douwan.sdk.DouwanSDKManager;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class DouWanShop extends PayShop {

	private Handler mHandler;

	public DouWanShop() {
		Resource values = R.getResource("drawable");
		Resource strings = R.getResource("string");
		shopIcon = R.getResourceValue(values, "payment_douwan");
		shopNameId = R.getResourceValue(strings, "douwan_name");
	}
	
	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int index, String inputNumber,
			String inputCode, Handler handler, int WaitMsg, int HanlerMsg) {
		try{
		// index is neither checked nor used, since the payment view takes no goods data.
		if (context == null || handler == null) {
			callBack("订单信息有误，请稍后再试", 1);

		} else {
			mHandler = handler;
			DouwanSDKManager.getInstance(context).
					showPaymentView(UserData.getInstant().getInstId(), "", 
				UserData.getInstant().getUid(), "", UserData.getInstant().getOrderId());
			// After 1500 ms it sends "" with code 2. An empty string passes callBack's null check,
			// so this message is always delivered once the handler is set.
			new Thread() {

				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					callBack("", 2);
				}
			}.start();
		}
		}catch (Exception e) {
			e.printStackTrace();
			callBack("订单信息有误，请稍后再试", 1);
		}
		return false;
	}
	
	/**
	 * 错误回调
	 */
	private void callBack(String msg, int result) {

		// Messages are dropped while mHandler is null, which is the case on a first call that
		// fails the guard.
		if (mHandler != null && msg != null) {

			Message m = new Message();

			m.arg1 = result;
			m.obj = msg;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
}
