/*
 * Stand-in for the Weiyouxi pay SDK (a billing service not in this tree): its JSON and URL
 * helpers.
 */
package com.weiyouxi.android.sdk.util;

import android.os.Bundle;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class WyxUtil {

	public static JSONObject parseToJSON(String response) throws JSONException {
		return new JSONObject(response);
	}

	/** The bundle's string values as a query, "k=v&k=v", URL-encoded; null values left out. */
	public static String encodeUrl(Bundle params) {
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			String value = params.getString(key);
			if (value != null) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
		}
		return query.toString();
	}
}
