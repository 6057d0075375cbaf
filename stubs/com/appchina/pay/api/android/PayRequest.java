/*
 * Stand-in for the AppChina pay SDK (a billing service not in this tree): a payment request,
 * written out as a URL-encoded query.
 */
package com.appchina.pay.api.android;

import android.content.Context;
import android.net.Uri;

public class PayRequest {

	private final Uri.Builder query = new Uri.Builder();

	public PayRequest(Context context) {
	}

	public void addParam(String name, String value) {
		query.appendQueryParameter(name, value);
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	@Override
	public String toString() {
		return query.build().getEncodedQuery();
	}
}
