/*
 * Stand-in for the Lewan (Baoruan) platform SDK (a sign-in and billing service not in this tree).
 * charge takes no money: it keeps each request in "charges" and answers nothing, as the SDK gives
 * its caller no answer.
 */
package com.jalvaza.sdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LewanSDK {

	private static LewanSDK instance;

	/** "appId token orderNo extra" of each charge asked for, in order. */
	public final List<String> charges = Collections.synchronizedList(new ArrayList<String>());

	public static synchronized LewanSDK getInstance() {
		if (instance == null) {
			instance = new LewanSDK();
		}
		return instance;
	}

	public void charge(String appId, String token, String orderNo, String extra) {
		charges.add(appId + " " + token + " " + orderNo + " " + extra);
	}
}
