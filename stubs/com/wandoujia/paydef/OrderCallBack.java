/*
 * Stand-in for the Wandoujia pay SDK (a billing service not in this tree): the answer to an
 * order's creation.
 */
package com.wandoujia.paydef;

public interface OrderCallBack {
	void onSuccess(WandouOrder order);

	void onError(WandouOrder order);
}
