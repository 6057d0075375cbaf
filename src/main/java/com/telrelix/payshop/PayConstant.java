/*
 * Holds the payment server root URL and the endpoint URLs built from it. The endpoint fields are
 * built from URL_ROOT once, when the class loads. Because of that, only changeRoot moves them to a
 * new root; assigning URL_ROOT directly leaves them on the old one.
 */
package com.telrelix.payshop;

public class PayConstant {
	public static final boolean OP_HAS_JMPAY = true;// 欧泡是否有自己的计费平台
	public static final int NanJingURL = 0;
	public static final String NanJingURLStr = "http://test.example/";
	public static final int HeFeiURL = 1;
	public static final String HeFeiURLStr = "http://netgame.example:8080/";

	public static String URL_ROOT = HeFeiURLStr;
	/**
	 * changeRoot does not update this id.
	 */
	public static int default_URL_ID = HeFeiURL;

	public static String URL_PAYINFO = URL_ROOT + "pay/detail";
	public static String URL_ORDER_ALIPAY = URL_ROOT + "alipay/order";
	public static String URL_ORDER_SZF = URL_ROOT + "shenzhoufu/order";
	public static String URL_ORDER_TELRELIX = URL_ROOT + "joycurrency/order";
	public static String URL_ACCOUNT_REMIND = URL_ROOT + "account/querycurrency";

	public static void changeRoot(String rootUrlStr) {

		// The root is set first because each endpoint below is rebuilt from it.
		URL_ROOT = rootUrlStr;

		URL_PAYINFO = URL_ROOT + "pay/detail";
		URL_ORDER_ALIPAY = URL_ROOT + "alipay/order";
		URL_ORDER_SZF = URL_ROOT + "shenzhoufu/order";
		URL_ORDER_TELRELIX = URL_ROOT + "joycurrency/order";
		URL_ACCOUNT_REMIND = URL_ROOT + "account/querycurrency";
	}
}
