/*
 * Stand-in for the Wandoujia pay SDK (a billing service not in this tree). createOrder numbers
 * the order; pay answers onError, not paid, unless a test's own call to setPaid(true) makes it
 * answer onSuccess with the order's status set to paid (4).
 */
package com.wandoujia.paysdkimpl;

import android.app.Activity;

import com.wandoujia.paydef.OrderCallBack;
import com.wandoujia.paydef.PayCallBack;
import com.wandoujia.paydef.User;
import com.wandoujia.paydef.WandouOrder;
import com.wandoujia.paydef.WandouPay;

public class WandouPayImpl implements WandouPay {

	private static boolean paid;
	private static long orders;

	/** The last order paid or refused. */
	public static WandouOrder lastOrder;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		WandouPayImpl.paid = paid;
	}

	public WandouPayImpl(Long appId, String secretKey, Object extra) {
	}

	@Override
	public void createOrder(Activity activity, WandouOrder order, OrderCallBack callBack) {
		order.order_no = ++orders;
		callBack.onSuccess(order);
	}

	@Override
	public void pay(Activity activity, WandouOrder order, PayCallBack callBack) {
		lastOrder = order;
		if (paid) {
			order.status = 4;
			callBack.onSuccess(new User(), order);
		} else {
			callBack.onError(new User(), order);
		}
	}
}
