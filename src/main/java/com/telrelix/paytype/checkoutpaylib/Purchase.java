package com.telrelix.paytype.checkoutpaylib;

/**
 * One item bought through Google Play.
 */
public class Purchase {

	/**
	 * Only the SKU is held, with no order id or token.
	 */
	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "Purchase: " + mSku;
	}
}
