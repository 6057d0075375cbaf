/*
 * Stand-in for the SkyMobi "free" payment SDK, a billing service not in this tree. Its pay module
 * reports itself loaded (jarLoadResult(0)) on the main thread after it is built; a payment is then
 * answered there as failed (-1), unless a test's own call to setPaid(true) makes it answer paid
 * (0, with the payment's trade code).
 */
package com.skymobi.free;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class FreePayment {

	public interface payEventNotify {
		void payResult(int result, PayOrder order);

		void jarLoadResult(int result);
	}

	public static class PayOrder {
		public String orderCode;
		/** fen */
		public int payAmount;
		public String title;
		public String description;
		public String notifyUrl;
		public payEventNotify notify;
		public String tradeCode;
	}

	private static boolean paid;
	private static int trades;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final PayOrder order;

	public FreePayment(Activity activity, PayOrder order) {
		this.order = order;
		main.post(() -> order.notify.jarLoadResult(0));
	}

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		FreePayment.paid = paid;
	}

	public void startPayment() {
		final boolean ok = paid;
		main.post(() -> {
			if (ok) {
				order.tradeCode = "SKY" + (++trades);
			}
			order.notify.payResult(ok ? 0 : -1, order);
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
