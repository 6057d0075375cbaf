package com.telrelix.paytype.checkoutpaylib;

/**
 * The outcome of one in-app billing operation: Google Play's response code and its message.
 */
public class IabResult {

	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	/**
	 * Only response 0 is success. Any other code, negative helper errors included, is a failure.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return mMessage;
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
