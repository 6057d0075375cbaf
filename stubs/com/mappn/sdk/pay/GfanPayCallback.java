/*
 * Stand-in for the Gfan market payment SDK (a billing service not in this tree): the answer to one
 * GfanPay.pay call.
 */
package com.mappn.sdk.pay;

import com.mappn.sdk.pay.model.Order;
import com.mappn.sdk.uc.User;

public interface GfanPayCallback {
	void onSuccess(User user, Order order);

	void onError(User user);
}
