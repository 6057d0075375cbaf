/*
 * Stand-in for the iapppay payment SDK (a billing service not in this tree): the payment's
 * parameters, written out by toString() as the URL-encoded query that PayProxyActivity takes as
 * its "pay_url".
 */
package com.iapppay.pay.api.android;

import android.content.Context;
import android.net.Uri;

public class PayRequest {

	private final StringBuilder query = new StringBuilder();

	public PayRequest(Context context) {
	}

	public void addParam(String name, String value) {
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(Uri.encode(name)).append('=').append(Uri.encode(value == null ? "" : value));
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	@Override
	public String toString() {
		return query.toString();
	}
}
