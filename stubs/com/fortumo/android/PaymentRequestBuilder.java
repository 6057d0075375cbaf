/*
 * Stand-in for the Fortumo carrier-billing SDK (a billing service not in this tree): builds the
 * request that PaymentActivity.makePayment takes.
 */
package com.fortumo.android;

public class PaymentRequestBuilder {

	private String service;
	private String appSecret;
	private String displayString;
	private String productName;

	public void setService(String service, String appSecret) {
		this.service = service;
		this.appSecret = appSecret;
	}

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public PaymentRequest build() {
		return new PaymentRequest(service, appSecret, displayString, productName);
	}
}
