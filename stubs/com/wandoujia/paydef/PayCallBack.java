/*
 * Stand-in for the Wandoujia pay SDK (a billing service not in this tree): the answer to a
 * payment.
 */
package com.wandoujia.paydef;

public interface PayCallBack {
	void onSuccess(User user, WandouOrder order);

	void onError(User user, WandouOrder order);
}
