/*
 * Stand-in for the iapppay payment SDK (a billing service not in this tree): the check of the sign
 * that PayProxyActivity returns with a paid answer, an MD5 of the merchant's order number.
 */
package com.iapppay.pay.api.android;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PayUtil {

	public static boolean isLegalSign(String signValue, String exorderno, Context context) {
		return exorderno != null && sign(exorderno).equals(signValue);
	}

	static String sign(String exorderno) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					("exorderno=" + exorderno).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
