package com.telrelix.paytype.yeepaylib;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The HMAC that signs a YeePay order. */
public class YeepayUtils {

	/**
	 * HMAC-MD5 (RFC 2104) of aValue under aKey, both as UTF-8, in 32-character lowercase hex. An
	 * empty key is allowed: it pads to a block of zeros.
	 */
	public static String hmacSign(String aValue, String aKey) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] key = aKey.getBytes(StandardCharsets.UTF_8);
			// A key longer than the 64-byte MD5 block is first hashed to 16 bytes, then
			// zero-padded like a short one.
			if (key.length > 64) {
				key = md5.digest(key);
			}
			byte[] inner = new byte[64];
			byte[] outer = new byte[64];
			for (int i = 0; i < 64; i++) {
				byte k = i < key.length ? key[i] : 0;
				inner[i] = (byte) (k ^ 0x36);
				outer[i] = (byte) (k ^ 0x5c);
			}
			md5.update(inner);
			byte[] innerHash = md5.digest(aValue.getBytes(StandardCharsets.UTF_8));
			// digest reset md5 after the inner hash, so the outer pass starts from a fresh state.
			md5.update(outer);
			return String.format("%032x", new BigInteger(1, md5.digest(innerHash)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
