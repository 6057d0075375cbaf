/*
 * Stand-in for the Alipay secure-pay client app (package com.alipay.android.app), which is outside
 * and not here: the interface of its pay service, bound in-process only, and Client, the service
 * itself, which keeps the last order handed to it. A test that plays a device with the client
 * installed installs the package and hands a Client to Robolectric as the service bound. Pay
 * answers unpaid (resultStatus 6001, the user cancelled) unless a test calls
 * Client.setPaid(true); a paid answer is signed with the stand-in's own key, not Alipay's.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.Signature;

public interface IAlixPay extends IInterface {

	String Pay(String orderInfo);

	abstract class Stub extends Binder implements IAlixPay {

		public Stub() {
			attachInterface(this, IAlixPay.class.getName());
		}

		public static IAlixPay asInterface(IBinder binder) {
			return (IAlixPay) binder.queryLocalInterface(IAlixPay.class.getName());
		}

		public IBinder asBinder() {
			return this;
		}
	}

	class Client extends Stub {

		private static volatile boolean paid;

		/** The last order it was handed. */
		public static volatile String order;

		/** Only a test sets this: the client then answers each order as paid. */
		public static void setPaid(boolean paid) {
			Client.paid = paid;
		}

		public String Pay(String orderInfo) {
			order = orderInfo;
			if (!paid) {
				return "resultStatus={6001};memo={用户取消支付};result={}";
			}
			int signAt = orderInfo.indexOf("&sign=");
			String content = (signAt < 0 ? orderInfo : orderInfo.substring(0, signAt))
					+ "&success=\"true\"";
			try {
				KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
				keys.initialize(1024);
				Signature signer = Signature.getInstance("SHA1WithRSA");
				signer.initSign(keys.generateKeyPair().getPrivate());
				signer.update(content.getBytes("UTF-8"));
				String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
				return "resultStatus={9000};memo={};result={" + content
						+ "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
			} catch (Exception e) {
				return "resultStatus={4000};memo={" + e + "};result={}";
			}
		}
	}
}
