/*
 * Stand-in for the Wali game SDK (a billing service not in this tree). The player counts as
 * signed in (the game's sign-in is not here). A payment is answered at once: -12, cancelled,
 * unless a test's own call to setPaid(true) makes it 0, paid.
 */
package com.wali.g.sdk;

import android.app.Activity;

import com.wali.g.sdk.entry.CardBuyInfo;
import com.wali.g.sdk.entry.WaAppInfo;
import com.wali.g.sdk.entry.WaBuyInfoOnline;

public class WaCommplatform {

	private static final WaCommplatform instance = new WaCommplatform();
	private static boolean paid;
	private final WaAppInfo appInfo = new WaAppInfo();

	/** The last online payment asked for. */
	public static WaBuyInfoOnline lastBuy;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		WaCommplatform.paid = paid;
	}

	public static WaCommplatform getInstance() {
		return instance;
	}

	public WaAppInfo getAppInfo() {
		return appInfo;
	}

	public boolean isLogined() {
		return true;
	}

	public void waUniPayOnline(Activity activity, WaBuyInfoOnline buy, OnPayProcessListener listener) {
		lastBuy = buy;
		listener.finishPayProcess(paid ? 0 : -12);
	}

	public void waCardPay(Activity activity, CardBuyInfo card, OnCardPayProcessListener listener) {
		listener.finishCardPayProcess(paid ? 0 : -20004);
	}
}
