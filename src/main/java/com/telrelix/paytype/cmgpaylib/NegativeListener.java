/*
 * Reports a press of the dialog's cancel button to the Handler as "用户取消" with arg1 0, the same
 * message CancelListener sends.
 */
package com.telrelix.paytype.cmgpaylib;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class NegativeListener implements DialogInterface.OnClickListener {
	private Handler mHandler;

	NegativeListener(Handler handler) {
		this.mHandler = handler;
	}

	public void onClick(DialogInterface dialog, int id) {

		Message message = new Message();
		message.obj = "用户取消";
		message.setTarget(mHandler);
		message.sendToTarget();
	}
}
