/*
 * Stand-in for the Egame payment SDK (a billing service not in this tree). No payment is made:
 * every request is answered as cancelled by the user.
 */
package com.egame.webfee;

import android.content.Context;

public class EgameFee {

	private static EgameFeeResultListener listener;

	public static void init(Context context, EgameFeeResultListener resultListener) {
		listener = resultListener;
	}

	public static void pay(int serviceId, int price) {
		listener.egameFeeCancel();
	}

	public static void payBySms(int serviceId, int price, boolean confirm) {
		listener.egameFeeCancel();
	}
}
