/*
 * Handles confirmation of an SMS payment. onClick asks CMGHelper.isBought whether the item was
 * bought within five minutes without a receipt. If not, it charges at once; otherwise it shows a
 * second dialog whose confirm button charges anyway. Charging shows an uncancellable progress
 * dialog and, on a new thread, sends goodID as the SMS text to number; SendReceiver later
 * dismisses the dialog and reports.
 */
package com.telrelix.paytype.cmgpaylib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PositveListener implements DialogInterface.OnClickListener {

    private String goodID;
    private String goodsName;
    private Context context;
    private Handler mHandler;
    private String number;
    
    PositveListener(String goodID, Context context, String goodsName,
                    Handler handler, String number) {
	this.goodID = goodID;
	this.context = context;
	this.goodsName = goodsName;
	this.mHandler = handler;
	this.number = number;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which){
	try {
	    // 开始支付
	    if (!CMGHelper.isBought(context, goodID,number)) {
		doCharge();
	    } else {
		AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
                
		builder.setTitle("提示信息")
		    .setMessage(
				"尊敬的客户，您刚刚购买道具名:\n" + goodsName
				+ "\n您是否再次购买该道具？")
		    .setPositiveButton("确认", new RePositveListener())
		    .setNegativeButton("取消", new NegativeListener(mHandler))
		    .setOnCancelListener(new CancelListener(mHandler)).show();
	    }
	} catch (Exception e) {
	    e.printStackTrace();

	    Message message = new Message();

	    // Any exception in the check or the dialog setup is reported to the Handler as a failure
	    // with arg1 1.
	    message.arg1 = 1;
	    message.obj = "支付失败，请重试";
	    message.setTarget(mHandler);
	    message.sendToTarget();
	}
    }
    
    private void doCharge() {
	
	ProgressDialog dialog = new ProgressDialog(context);
	dialog.setMessage("正在发送短信，请稍后");
	
	dialog.setCancelable(false);
	
	// The receiver holds the progress dialog so it can dismiss it when the sent status arrives.
	final SendReceiver receiver = new SendReceiver(dialog, mHandler,
						       goodID, goodsName);
	dialog.show();
	
	new Thread() {
	    @Override
	    public void run() {
		// Gives this worker thread its own message loop; loop() blocks, so the thread keeps
		// running after sendSMS returns.
		Looper.prepare();
		CMGHelper.sendSMS(context, receiver, goodID, number);
		Looper.loop();
	    }
	}.start();
    }
    
    
    class RePositveListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    try {
		
		doCharge();
		
	    } catch (Exception e) {
		e.printStackTrace();

		Message message = new Message();

		message.arg1 = 1;
		message.obj = "支付失败，请重试";
		message.setTarget(mHandler);
		message.sendToTarget();
	    }

	}

    }

}
