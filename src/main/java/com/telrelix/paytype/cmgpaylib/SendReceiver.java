/*
 * Receives the sent-status broadcast for one payment SMS, registered by CMGHelper.sendSMS. On
 * either outcome it dismisses the progress dialog, posts a message with arg1 1 to the Handler and
 * unregisters itself. Only a successful send is recorded through putIntoCart.
 */
package com.telrelix.paytype.cmgpaylib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SendReceiver extends BroadcastReceiver {
	
	private final static String TAG = "SendReceiver";
	
    public SendReceiver(ProgressDialog dialog, Handler handler, String goodID,
	    String goodName) {
	this.dialog = dialog;
	this.mHandler = handler;
	this.goodID = goodID;
	this.goodName = goodName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

	// 是否发送成功了
	if (this.getResultCode() == Activity.RESULT_OK) {
	    try {
		if (this.dialog != null) {
		    this.dialog.dismiss();
		    // Nulled so a later call cannot dismiss it again.
		    this.dialog = null;
		}

	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    Log.i(TAG,"短信已成功发送");

	    Message message = new Message();
	    message.obj = "短信已成功发送,请注意查看移动短信通知";
	    message.arg1 = 1;
	    message.setTarget(this.mHandler);
	    message.sendToTarget();

	    // 将该物品存入本地缓存 以便判断是否再次购买
	    CMGHelper.putIntoCart(context, this.goodID, this.goodName);

	    context.unregisterReceiver(this);

	} else {
	    try {
		if (this.dialog != null) {
		    this.dialog.dismiss();
		    this.dialog = null;
		}

	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    Log.i(TAG,"短信发送失败");
	    Message message = new Message();
	    message.obj = "短信发送失败,请重试";
	    message.arg1 = 1;
	    message.setTarget(this.mHandler);
	    message.sendToTarget();
	    context.unregisterReceiver(this);
	}
    }

    private ProgressDialog dialog;
    private Handler mHandler;
    private String goodID;
    private String goodName;
}
