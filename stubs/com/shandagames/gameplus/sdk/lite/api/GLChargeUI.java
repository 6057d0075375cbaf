/*
 * Stand-in for the Shanda GamePlus SDK (a billing service not in this tree): its charge dialog for
 * RMB coins. No dialog is shown and nothing is charged: the dialog counts as closed at once, and
 * the dismiss callback gets the order id with "paid" false, unless a test's own setPaid(true)
 * says otherwise.
 */
package com.shandagames.gameplus.sdk.lite.api;

import android.app.Activity;

import com.shandagames.gameplus.api.callback.GLDialogDismissCB;

import java.util.HashMap;
import java.util.Map;

public class GLChargeUI {

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		GLChargeUI.paid = paid;
	}

	public static void rechargeRMBCoinInGame(Activity activity, String orderId, String url,
			float exchange, float money, GLDialogDismissCB callback) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("orderId", orderId);
		result.put("paid", String.valueOf(paid));
		callback.onDismiss(result);
	}
}
