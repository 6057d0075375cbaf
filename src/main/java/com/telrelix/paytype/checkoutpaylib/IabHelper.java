package com.telrelix.paytype.checkoutpaylib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Google Play in-app billing. Billing runs in Google Play's billing service, a host that this
 * build does not hold and whose interface it does not carry: setup reports billing unavailable,
 * and the operations that need a helper set up report that it is not. Each result's message is
 * also left in CheckOutHelper's return message, which the callers show.
 */
public class IabHelper {

	/**
	 * Google Play's billing response codes. IabResult counts only 0 as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Helper-side errors sit at or below this base, apart from Google Play's non-negative codes.
	 */
	public static final int IABHELPER_ERROR_BASE = -1000;

	private static final String TAG = "IabHelper";

	private boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Neither the context nor the key is kept.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// The listener is called at once, on the calling thread, before startSetup returns.
		listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device."));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		// info is always null here, so listeners must not read it.
		listener.onIabPurchaseFinished(notSetUp(), null);
	}

	/** Whether the activity result belongs to a purchase flow of this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false, so the caller passes every activity result on to its own handling.
		return false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(notSetUp(), null);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, notSetUp());
	}

	private IabResult notSetUp() {
		return result(IABHELPER_ERROR_BASE, "IAB helper is not set up.");
	}

	private IabResult result(int response, String message) {
		// Every result, failure included, overwrites CheckOutHelper's return message as a side
		// effect.
		CheckOutHelper.setReturnMsg(message);
		return new IabResult(response, message);
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
