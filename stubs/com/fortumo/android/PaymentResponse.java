/*
 * Stand-in for the Fortumo carrier-billing SDK (a billing service not in this tree): the answer to
 * one payment request, handed to PaymentActivity's callbacks.
 */
package com.fortumo.android;

public class PaymentResponse {

	final PaymentRequest request;

	PaymentResponse(PaymentRequest request) {
		this.request = request;
	}
}
