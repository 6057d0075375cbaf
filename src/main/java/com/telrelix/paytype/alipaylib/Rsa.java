package com.telrelix.paytype.alipaylib;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA 签名验证 of Alipay's answers.
 */
public class Rsa {

	/**
	 * Whether sign (base64) is the SHA1withRSA signature of content's UTF-8 bytes under the
	 * base64 X.509 public key; false on any error.
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		// A malformed key, signature or base64 also ends in false, so false does not tell a
		// mismatch from broken input.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			// content must be the exact text that was signed. Any change of characters fails the
			// check.
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
