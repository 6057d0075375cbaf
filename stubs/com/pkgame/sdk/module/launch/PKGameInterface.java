/*
 * Stand-in for the PKGame SDK (a billing service not in this tree). buyProp records the purchase
 * and answers it as not bought, unless a test's own call to setPaid(true) says bought.
 */
package com.pkgame.sdk.module.launch;

import android.content.Context;

public class PKGameInterface {

	private static final PKGameInterface instance = new PKGameInterface();
	private static boolean paid;

	/** The last purchase: prop id, order number, the third argument and the fourth. */
	public static String lastPurchase;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		PKGameInterface.paid = paid;
	}

	public static PKGameInterface getInstance(Context context) {
		return instance;
	}

	public void buyProp(int propId, String orderNo, String name, int count, OnBuyPropListener listener) {
		lastPurchase = propId + " " + orderNo + " " + name + " " + count;
		listener.onBuyPropResultListener(paid, null);
	}
}
