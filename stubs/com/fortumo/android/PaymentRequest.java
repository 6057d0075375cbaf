/*
 * Stand-in for the Fortumo carrier-billing SDK (a billing service not in this tree): one payment
 * request, as PaymentRequestBuilder made it.
 */
package com.fortumo.android;

public class PaymentRequest {

	final String service;
	final String appSecret;
	final String displayString;
	final String productName;

	PaymentRequest(String service, String appSecret, String displayString, String productName) {
		this.service = service;
		this.appSecret = appSecret;
		this.displayString = displayString;
		this.productName = productName;
	}
}
