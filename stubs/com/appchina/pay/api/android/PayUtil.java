/*
 * Stand-in for the AppChina pay SDK (a billing service not in this tree): the check of the
 * signature that its payment screen gives a paid order, under a key made for each run.
 */
package com.appchina.pay.api.android;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PayUtil {

	private static final String KEY = UUID.randomUUID().toString();

	static String sign(String orderId) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(
					(KEY + orderId).getBytes(StandardCharsets.UTF_8))).toString(16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isLegalSign(String signValue, String orderId, Context context) {
		return sign(orderId).equals(signValue);
	}
}
