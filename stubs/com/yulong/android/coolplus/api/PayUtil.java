/*
 * Stand-in for the Coolpad (coolplus) payment SDK, a billing service not in this tree: the check
 * that a paid answer's sign belongs to the order (an MD5 of the order number here).
 */
package com.yulong.android.coolplus.api;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PayUtil {

	public static boolean isLegalSign(String signValue, String exorderno, Context context) {
		return sign(exorderno).equals(signValue);
	}

	static String sign(String exorderno) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(
					("coolplus:" + exorderno).getBytes(StandardCharsets.UTF_8))).toString(16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
