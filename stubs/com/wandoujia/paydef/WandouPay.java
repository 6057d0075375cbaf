/*
 * Stand-in for the Wandoujia pay SDK (a billing service not in this tree): its pay service.
 */
package com.wandoujia.paydef;

import android.app.Activity;

public interface WandouPay {
	void createOrder(Activity activity, WandouOrder order, OrderCallBack callBack);

	void pay(Activity activity, WandouOrder order, PayCallBack callBack);
}
