/*
 * Stand-in for the OPPO (nearme) game-centre SDK, a billing service not in this tree. A payment or
 * a recharge is answered on the main thread as cancelled (onFailure), unless a test's own call to
 * setPaid(true) makes it answer paid (onSuccess).
 */
package com.nearme.gamecenter.open.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GameCenterSDK {

	private static final int CANCELLED = -1;

	private static final GameCenterSDK instance = new GameCenterSDK();
	private static boolean paid;

	private final Handler main = new Handler(Looper.getMainLooper());

	public static GameCenterSDK getInstance() {
		return instance;
	}

	public static void setmCurrentContext(Context context) {
	}

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		GameCenterSDK.paid = paid;
	}

	public void doPayment(ApiCallback callback, ProductInfo info) {
		answer(callback);
	}

	public void doShowCharge(ApiCallback callback) {
		answer(callback);
	}

	private void answer(final ApiCallback callback) {
		final boolean ok = paid;
		main.post(() -> {
			if (ok) {
				callback.onSuccess("paid", 0);
			} else {
				callback.onFailure("cancelled", CANCELLED);
			}
		});
	}
}
