package com.telrelix.paytype.sohulib;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of the order's sign string, as the Sohu pay SDK checks it. */
public class MD5Util {

	/** The 32-character lowercase hex MD5 of the string's UTF-8 bytes. */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// Sign 1 keeps the number positive, and %032x puts back leading zeros that BigInteger
			// drops: a digest starting 0x0f still prints "0f".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
