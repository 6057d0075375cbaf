/*
 * Stand-in for the UUCun pay SDK (package com.google.thirdpay; a billing service not in this
 * tree): the steps and the result of a payment.
 */
package com.google.thirdpay;

public interface FeeCallBack {
	void onStart();

	void onOrderSuccess();

	void onOrderError(int errorType, String msg);

	void onSuccess();

	void onResult(int resultType, String msg);

	void onError(int errorType, String msg);
}
