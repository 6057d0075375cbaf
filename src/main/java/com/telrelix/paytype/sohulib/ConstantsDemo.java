/*
 * Holds the request code that SohuPayActivity uses to launch the payment screen and to recognise
 * its result. It also holds a lookup that turns a result code from PayStatusCodeDemo into the
 * Chinese message sent to the registered handler.
 */
package com.telrelix.paytype.sohulib;

public final class ConstantsDemo {
	/**
	 * Request code passed to startActivityForResult; onActivityResult reads the "result" extra
	 * only when the returned request code equals this value.
	 */
	public static final int SOHUPAY_REQUEST_CODE = 1000;
	/**
	 * 将支付结果码转为说明信息
	 * @param paystatuscode 支付结果码
	 * @return 说明信息，未知结果码返回空串
	 */
	public static String toastStr(String paystatuscode) {
		// Tests each known code in turn with constant.equals(arg), so a null code matches nothing
		// and returns the empty string instead of throwing; e.g. "8001" gives the user-cancel
		// text, while "1000" (the failed code) has no branch and also falls through to "".
		if (PayStatusCodeDemo.PAY_STATUS_CODE_SUCCEED.equals(paystatuscode)) {
			return "支付成功";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_USER_CANCELED.equals(paystatuscode)) {
			return "用户终止";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_NETWOKR_EXCEPTION.equals(paystatuscode)) {
			return "网络异常";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_PAY_POINT_INVALID.equals(paystatuscode)) {
			return "计费点无效";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_PAY_POINT_PAUSED.equals(paystatuscode)) {
			return "计费点暂停";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_CHANNEL_INVALID.equals(paystatuscode)) {
			return "渠道无效";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_CHANNEL_PAUSED.equals(paystatuscode)) {
			return "渠道暂停";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_GOODS_INVALID.equals(paystatuscode)) {
			return "商品无效";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_GOODS_PAUSED.equals(paystatuscode)) {
			return "商品暂停";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_MERCHANT_ID_ERROR.equals(paystatuscode)) {
			return "商户ID错误";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_NO_VALID_PAY_CHANNEL.equals(paystatuscode)) {
			return "无可用支付方式";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_EMPTY_ORDER_NO.equals(paystatuscode)) {
			return "订单号为空";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_EMPTY_ORDER_TIME.equals(paystatuscode)) {
			return "订单时间为空";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_WRONG_SIGN.equals(paystatuscode)) {
			return "签名错误";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_PRICE_ERROR.equals(paystatuscode)) {
			return "开发商已调整计费策略，请重新操作!";
		} else if (PayStatusCodeDemo.PAY_STATUS_CODE_OTHER_EXCEPTION.equals(paystatuscode)) {
			return "其他异常";
		}
		// Callers always get a non-null value, and SohuPayActivity.callBack forwards it because it
		// drops only null messages.
		return "";
	}

}
