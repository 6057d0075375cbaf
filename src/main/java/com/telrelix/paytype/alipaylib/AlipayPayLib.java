package com.telrelix.paytype.alipaylib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alipay.android.app.IAlixPay;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 支付宝安全支付: hands a signed order to the Alipay secure-pay client's pay service and posts
 * its answer ("resultStatus={..};memo={..};result={..}", read by ResultChecker) to the handler
 * as msg.obj under the given what. It blocks until the client answers, so it is called off the
 * main thread.
 */
public class AlipayPayLib {

	/** The secure-pay client's package. */
	static final String CLIENT_PACKAGE = "com.alipay.android.app";

	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		// A one-slot array, because the anonymous connection can only write to a final local.
		final IBinder[] service = new IBinder[1];
		// onServiceConnected arrives on the main thread. Called from there, pay would block it and
		// only the 60-second timeout would end the wait.
		final CountDownLatch connected = new CountDownLatch(1);
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = binder;
				connected.countDown();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Context context = activity.getApplicationContext();
		String result;
		try {
			Intent intent = new Intent(IAlixPay.class.getName()).setPackage(CLIENT_PACKAGE);
			// A failed bindService and no connection within 60 seconds both end in the same
			// failure.
			if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
					|| !connected.await(60, TimeUnit.SECONDS)) {
				throw new IllegalStateException("安全支付服务连接失败");
			}
			result = IAlixPay.Stub.asInterface(service[0]).Pay(orderInfo);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the handler gets the exception's text instead of a resultStatus string,
			// so its reader must expect both.
			result = e.toString();
		}
		// Unbinding runs on every path, success or failure.
		try {
			context.unbindService(connection);
		} catch (IllegalArgumentException e) {
			// It was never bound.
		}
		Message.obtain(callback, what, result).sendToTarget();
		// Always true. The outcome travels only in the message.
		return true;
	}
}
