/*
 * Stand-in for the AppChina pay SDK (a billing service not in this tree): its connection, which
 * only keeps the wares id it is set up for.
 */
package com.appchina.pay.api.android;

import android.content.Context;

public class PayConnect {

	private static final PayConnect instance = new PayConnect();
	private String waresId;

	public static PayConnect getInstance(Context context) {
		return instance;
	}

	public void init(String waresId) {
		this.waresId = waresId;
	}
}
