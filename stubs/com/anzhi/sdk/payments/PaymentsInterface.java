/*
 * Stand-in for the AnZhi payments SDK (a billing service not in this tree): the listener that a
 * payment reports to.
 */
package com.anzhi.sdk.payments;

public interface PaymentsInterface {
	void onPaymentsSuccess(int goodsId, String orderId, float money);

	void onPaymentsFail(int goodsId, String orderId, String reason);

	void onPaymentsEnd();

	void onPaymentsBegin();
}
