/*
 * Stand-in for the Coolpad (coolplus) payment SDK, a billing service not in this tree: a pay
 * request, written out as the query string that its pay screen (PayProxyActivity) reads.
 */
package com.yulong.android.coolplus.api;

import android.content.Context;
import android.net.Uri;

public class PayRequest {

	private final StringBuilder query = new StringBuilder();

	public PayRequest(Context context) {
	}

	public void addParam(String name, String value) {
		query.append(query.length() == 0 ? "" : "&").append(Uri.encode(name)).append('=')
				.append(Uri.encode(value));
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	@Override
	public String toString() {
		return query.toString();
	}
}
