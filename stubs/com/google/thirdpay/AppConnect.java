/*
 * Stand-in for the UUCun pay SDK (package com.google.thirdpay; a billing service not in this
 * tree). pay takes the order and answers it as not paid, through onError and then onResult,
 * unless a test's own call to setPaid(true) makes it answer paid, through onSuccess and onResult.
 */
package com.google.thirdpay;

import android.content.Context;

import java.util.Map;

public class AppConnect {

	public static final String UNPAID = "支付未完成";
	public static final String PAID = "支付成功";

	private static final AppConnect instance = new AppConnect();
	private static boolean paid;

	/** The last order: order id, goods number and goods count. */
	public static String lastOrder;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		AppConnect.paid = paid;
	}

	public static AppConnect getInstance(Context context) {
		return instance;
	}

	public void initSdk(String appKey, String channel) {
	}

	public void pay(String orderId, String appKey, String encryptKey, String merUrl, String bgRetUrl,
			int virtualMoneyOneYuan, String virtualMoneyName, String goodsName, int goodsNum,
			String goodsNo, String timeString, Map<String, String> argsMap, FeeCallBack callBack,
			String uupayPassId) {
		lastOrder = orderId + " " + goodsNo + " " + goodsNum;
		if (paid) {
			callBack.onSuccess();
			callBack.onResult(0, PAID);
		} else {
			callBack.onError(1, UNPAID);
			callBack.onResult(1, UNPAID);
		}
	}
}
