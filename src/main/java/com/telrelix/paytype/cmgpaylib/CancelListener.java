/*
 * Reports a cancelled payment dialog to the Handler as "用户取消", leaving arg1 at 0.
 */
package com.telrelix.paytype.cmgpaylib;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class CancelListener implements DialogInterface.OnCancelListener {

	private Handler mHandler;

	CancelListener(Handler handler) {
		this.mHandler = handler;
	}

	public void onCancel(DialogInterface dialog) {

		Message message = new Message();
		message.obj = "用户取消";
		message.setTarget(mHandler);
		message.sendToTarget();

	}
}
