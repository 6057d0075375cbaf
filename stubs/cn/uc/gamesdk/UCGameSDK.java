/*
 * Stand-in for the UC game SDK (a billing service not in this tree). pay answers -500, the user
 * left the pay screen, unless a test's own call to setPaid(true) makes it answer 0, paid, with
 * the order.
 */
package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {

	private static final UCGameSDK sdk = new UCGameSDK();
	private static boolean paid;
	private int orders;

	/** The last payment asked for. */
	public static PaymentInfo lastPayment;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		UCGameSDK.paid = paid;
	}

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	public void pay(Context context, PaymentInfo payment, UCCallbackListener<OrderInfo> listener) {
		lastPayment = payment;
		if (paid) {
			listener.callback(0, new OrderInfo("UC" + ++orders, payment.getAmount()));
		} else {
			listener.callback(-500, null);
		}
	}
}
