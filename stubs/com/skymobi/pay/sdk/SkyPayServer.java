/*
 * Stand-in for the SkyMobi pay SDK (SkyPayServer), a billing service not in this tree. It signs
 * order fields (an MD5 here) and answers a payment on the main thread, through the handler given
 * to init, as msg.what 1000 with "key=value&..." text: unpaid (pay_status 101) unless a test's own
 * call to setPaid(true) makes it answer paid (pay_status 102, with the order's price in fen).
 */
package com.skymobi.pay.sdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SkyPayServer {

	public static final int UNPAID = 1;

	private static final SkyPayServer instance = new SkyPayServer();
	private static boolean paid;

	private Handler handler;

	public static SkyPayServer getInstance() {
		return instance;
	}

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		SkyPayServer.paid = paid;
	}

	/** 0 when ready, -1 without a handler. */
	public int init(Handler handler) {
		if (handler == null) {
			return -1;
		}
		this.handler = handler;
		return 0;
	}

	public String getSignature(String merchantPasswd, Object... keyValues) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			text.append(keyValues[i]).append('=').append(keyValues[i + 1]).append('&');
		}
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(
					(text + "key=" + merchantPasswd).getBytes(StandardCharsets.UTF_8))).toString(16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void startActivityAndPay(Activity activity, String orderInfo) {
		String price = Uri.parse("?" + orderInfo).getQueryParameter("price");
		handler.obtainMessage(1000, paid ? "msg_code=100&pay_status=102&pay_price=" + price
				: "msg_code=100&pay_status=101&pay_price=0&error_code=" + UNPAID).sendToTarget();
	}
}
