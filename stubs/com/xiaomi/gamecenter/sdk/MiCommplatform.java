/*
 * Stand-in for the Xiaomi game-centre SDK, a billing and sign-in service not in this tree. Nobody
 * is signed in until a test's own call to setLogined(true); a payment is answered on the main
 * thread as cancelled (-18004), a card payment as failed (-18003), unless a test's own call to
 * setPaid(true) makes them answer paid (0).
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiCommplatform {

	private static final MiCommplatform instance = new MiCommplatform();
	private static boolean logined;
	private static boolean paid;

	private final MiAppInfo appInfo = new MiAppInfo();
	private final Handler main = new Handler(Looper.getMainLooper());

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** Only a test calls this. */
	public static void setLogined(boolean logined) {
		MiCommplatform.logined = logined;
	}

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		MiCommplatform.paid = paid;
	}

	public MiAppInfo getAppInfo() {
		return appInfo;
	}

	public boolean isLogined() {
		return logined;
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline info,
			final OnPayProcessListener listener) {
		final int code = paid ? 0 : -18004;
		main.post(() -> listener.finishPayProcess(code));
	}

	public void miCardPay(Activity activity, CardBuyInfo info,
			final OnCardPayProcessListener listener) {
		final int code = paid ? 0 : -18003;
		main.post(() -> listener.finishCardPayProcess(code));
	}
}
