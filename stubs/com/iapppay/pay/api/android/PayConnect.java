/*
 * Stand-in for the iapppay payment SDK (a billing service not in this tree): the SDK's entry, which
 * an app opens for its ware before it asks for a payment.
 */
package com.iapppay.pay.api.android;

import android.content.Context;

public class PayConnect {

	private static PayConnect instance;

	private String waresId;

	public static synchronized PayConnect getInstance(Context context) {
		if (instance == null) {
			instance = new PayConnect();
		}
		return instance;
	}

	public void init(String waresId) {
		this.waresId = waresId;
	}
}
