/*
 * Stand-in for China Unicom's VAC multimode billing SDK (a billing service not in this tree): its
 * settings; it keeps the payment notice URL and calls nothing.
 */
package com.infinit.multimode_billing5.net;

public class MultimodeConfig {

	private static String callbackUrl;

	public static void setCallbackUrl(String url) {
		callbackUrl = url;
	}
}
