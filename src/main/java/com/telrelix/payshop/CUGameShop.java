/*
 * Starts CuGamePayActivity with payment details drawn from the selected goods, PaymentConfig, the
 * default SharedPreferences and the UserData order id. pay stores the caller's Handler in mHandler
 * and registers it with CuGamePayHelper before launching the activity. callBack posts failure text
 * to that same handler. pay returns false on every path.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telrelix.Tools.PaymentCfgData;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.cugamepaylib.CuGamePayActivity;
import com.telrelix.paytype.cugamepaylib.CuGamePayHelper;

/**
 * 联通游戏基地支付
 *
 */
public class CUGameShop extends PayShop {

	/**
	 * Set only when pay passes its guard, so callBack either drops messages sent before then or
	 * sends them to a handler from an earlier call.
	 */
	private Handler mHandler;

	public CUGameShop() {
		Resource values = R.getResource("drawable");
		Resource strings = R.getResource("string");
		shopIcon = R.getResourceValue(values, "payment_linkpay_liantong");
		shopNameId = R.getResourceValue(strings, "linkpay_liantong_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int index, String inputNumber,
			String inputCode, Handler handler, int WaitMsg, int HanlerMsg) {
		try{
			// On this path mHandler may still be null, in which case the failure message is not
			// delivered.
			if (context == null || handler == null || index < 0) {
				callBack("获取订单信息失败，请稍后再试", 2);
			} else {
				mHandler = handler;
				Goods goods = goodsList.get(index);
				PaymentCfgData config = PaymentConfig.getInstance()
						.getPaymentCfgData();
				String orderId = UserData.getInstant().getOrderId();// 订单号
				String verifyCode = reserve1;
				String keyOut = reserve2;
				String cpid = config.getCpname();
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				// Falls back to an empty account when no "customer" key has been saved.
				String account = settings.getString("customer", "");// 用户账号
				String linkpayId = goods.getReserve1();// 计费点编号
				// The price is cast to int, so 6.5 becomes "6".
				String price = String.valueOf((int) goods.getMoney());
				String applicationName = config.getAppname();
				Log.i("CUGameShop", "--softcode:"+verifyCode+"--keys:"+keyOut+"---company:"+cpid+
						"--customer:"+account+"---softgood:"+linkpayId+"--moneyYuan:"+price+"---orderid:"+orderId);
				// 设置接收支付结果的Handler
				CuGamePayHelper.setmHandler(this.mHandler);
				// All values go in as String extras. The order id travels under "softserver" and
				// the app name under "gamename".
				Intent newPay = new Intent(context, CuGamePayActivity.class);
				newPay.putExtra("softcode", verifyCode);
				newPay.putExtra("keys", keyOut);
				newPay.putExtra("company", cpid);
				newPay.putExtra("customer", account);
				newPay.putExtra("softgood", linkpayId);
				newPay.putExtra("money", price);
				newPay.putExtra("gamename", applicationName);
				newPay.putExtra("softserver", orderId);
				context.startActivity(newPay);
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Exceptions, for example from a bad index, report the same text and code 2 as a
			// failed guard.
			callBack("获取订单信息失败，请稍后再试", 2);
		}

		return false;
	}

	/**
	 * 错误回调
	 */
	private void callBack(String msg, int result) {

		// arg1 carries the result code and obj carries the text. Nothing is sent without a stored
		// handler or with a null message.
		if (mHandler != null && msg != null) {

			Message m = new Message();
			m.arg1 = result;
			m.obj = msg;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
}
