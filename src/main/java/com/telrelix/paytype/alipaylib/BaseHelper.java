package com.telrelix.paytype.alipaylib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助方法 for the Alipay result strings.
 */
public class BaseHelper {

	/**
	 * Splits src on split into key=value pieces. Each value is the whole rest after the first "=",
	 * kept raw (braces, quotes and a signature's "=" padding stay).
	 */
	public static JSONObject string2JSON(String src, String split) {
		JSONObject json = new JSONObject();
		// split takes a regex, so a separator such as "|" or "." has to be escaped.
		for (String piece : src.split(split)) {
			int eq = piece.indexOf('=');
			// eq > 0 drops pieces with no "=" and pieces that start with it. A repeated key keeps
			// its last value.
			if (eq > 0) {
				try {
					json.put(piece.substring(0, eq), piece.substring(eq + 1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}
}
