/*
 * Runs a payment channel through RGPlatform. pay checks its input, reads the goods and the payment
 * configuration, and starts rgRecharge with the given context. A rechargeDone result is reported
 * to the caller's Handler through callBack only when it equals
 * RGConstant.STATUS_OPERATION_SUCCUESS. Exceptions thrown while preparing the call are caught and
 * reported with PAYRST_NET_ERROR.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.PaymentCfgData;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.renren.platform.RGActionCallbackListener;
import com.renren.platform.RGConstant;
import com.renren.platform.RGPlatform;

public class RenRenShop extends PayShop {
	private Handler mHandler;

	public RenRenShop() {
		Resource drawable = R.getResource("drawable");
		Resource string = R.getResource("string");

		shopIcon = R.getResourceValue(drawable, "payment_renren");
		shopNameId = R.getResourceValue(string, "renren_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsIndex, String cardNo,
			String cardPass, Handler handler, int hanlerSucid, int hanlerFault) {
		try {
			// With a null handler, callBack posts nothing, so the caller only sees the false
			// return.
			if (context == null || handler == null || goodsIndex < 0) {
				callBack("获取订单信息失败，请稍后再试", PAYRST_NET_ERROR);
				return false;
			}
			mHandler = handler;
			// An index past the end of the list throws IndexOutOfBoundsException, which the catch
			// below reports.
			Goods mGoods = goodsList.get(goodsIndex);
			PaymentCfgData mPayment = PaymentConfig.getInstance()
					.getPaymentCfgData();

			final String vorderno = UserData.getInstant().getOrderId();
			String paymentType = mPayment.getCpname();
			String appName = mPayment.getAppname();
			String currencyType = mGoods.getDesc();
			String purchaseName = mGoods.getChargePt();
			String cash = String.valueOf(mGoods.getMoney());
			RGPlatform.getInstance().rgRecharge(context, "YOUR_RENREN_APP_DOMAIN",
					true, new RGActionCallbackListener.OnRechargeListener() {

						@Override
						public void rechargeDone(int resultCode) {
							Log.i("rgsdksample", "code=" + resultCode);
							// Any other result code is only logged, and the handler receives no
							// message.
							if (resultCode == RGConstant.STATUS_OPERATION_SUCCUESS) {
								callBack("支付成功，请稍后返回游戏查询充值结果",
										PayShop.PAYRST_SEND_OK);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			callBack("获取订单信息失败，请稍后再试", PayShop.PAYRST_NET_ERROR);
		}
		// Returns false even after the recharge has started; success is signalled only through the
		// handler.
		return false;
	}

	private void callBack(String msg, int rst) {
		// Posts msg with status rst to the handler saved by pay. It does nothing when no handler
		// is set or msg is null.
		if (mHandler != null && msg != null) {
			Message message = new Message();
			message.arg1 = rst;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}
}
