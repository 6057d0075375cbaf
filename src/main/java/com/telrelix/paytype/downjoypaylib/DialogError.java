/*
 * Runtime exception for a page that failed to load in the login dialog. When they are given, it
 * carries the WebView error code and the failing URL.
 */
package com.telrelix.paytype.downjoypaylib;

public class DialogError extends RuntimeException {

    private static final long serialVersionUID = 1L;

	private int mError;
	private String mFailingUrl;

	public DialogError(String message) {
		super(message);
	}

	public DialogError(String message, int error, String failingUrl) {
		super(message);
		this.mError = error;
		this.mFailingUrl = failingUrl;
	}

	public int getMError() {
		return mError;
	}

	public String getMFailingUrl() {
		return mFailingUrl;
	}

}
