/*
 * Stand-in for the Egame payment SDK (a billing service not in this tree). No payment is made:
 * every request is answered as cancelled by the user; only a test's own setPaid(true) makes it
 * answer as paid.
 */
package com.egame.webfee;

import android.content.Context;

public class EgameFee {

	private static EgameFeeResultListener listener;
	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void init(Context context, EgameFeeResultListener resultListener) {
		listener = resultListener;
	}

	public static void pay(int serviceId, int price) {
		answer(price, EgameFeeChannel.NET);
	}

	public static void payBySms(int serviceId, int price, boolean confirm) {
		answer(price, EgameFeeChannel.SMS);
	}

	private static void answer(int price, EgameFeeChannel channel) {
		if (paid) {
			listener.egameFeeSucceed(channel.ordinal(), price, channel);
		} else {
			listener.egameFeeCancel();
		}
	}
}
