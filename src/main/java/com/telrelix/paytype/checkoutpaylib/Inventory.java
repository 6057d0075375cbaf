/*
 * Owned purchases keyed by SKU. getPurchase gives null for an SKU that is not present, which
 * hasPurchase tells apart.
 */
package com.telrelix.paytype.checkoutpaylib;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU.
 */
public class Inventory {

	private Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
