/*
 * Starts FortumoPayActivity for a payment. It hands the caller's Handler to FortumoHelper and
 * passes reserve1 and reserve2 as the service and appSecret extras, with the current order id as
 * the name extra. pay returns false after starting the Activity. For a null context or handler it
 * also returns false, but starts nothing.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.fortumopaylib.FortumoHelper;
import com.telrelix.paytype.fortumopaylib.FortumoPayActivity;

public class FortumoShop extends PayShop {
	private static final String TAG = "FortumoShop";
	private Handler mHandler;

	private Context mContext;

	public FortumoShop() {
		Resource drawable = R.getResource("drawable");
		Resource mString = R.getResource("string");
		shopIcon = R.getResourceValue(drawable, "payment_fortumo");
		shopNameId = R.getResourceValue(mString, "fortumo_name");
	}

	@Override
	public boolean enterShop(Context mContext) {
		return true;
	}

	@Override
	public boolean pay(Context mContext, int goodId, String cardId,
			String password, Handler mHandler, int hanlerMsgID,
			int HanlerFailMsgID) {
		if (mContext == null || mHandler == null) {
			return false;
		}
		this.mHandler = mHandler;
		this.mContext = mContext;
		// The helper receives the handler before startActivity, so it already holds it when the
		// payment Activity launches.
		FortumoHelper.setmHandler(this.mHandler);
		Intent intent = new Intent(mContext, FortumoPayActivity.class);
		intent.putExtra("service", reserve1);
		intent.putExtra("appSecret", reserve2);
		Log.i(TAG, "order ==>" + UserData.getInstant().getOrderId());
		intent.putExtra("name", UserData.getInstant().getOrderId());
		mContext.startActivity(intent);
		return false;
	}

	private void callBack(String data, int result) {
		if (mHandler == null || data == null) {
			return;
		}
		Message m = new Message();
		m.arg1 = result;
		m.obj = data;
		m.setTarget(mHandler);
		m.sendToTarget();
	}
}
