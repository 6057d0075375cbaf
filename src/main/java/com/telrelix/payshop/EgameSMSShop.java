/*
 * Pays by SMS through the Egame fee SDK. enterShop registers this object as the SDK listener. pay
 * validates input, stores the handler and starts an SMS payment. The listener callbacks post
 * messages straight to that handler, with arg1 0 for cancel and 1 for failure or success. Input or
 * startup errors are shown as a Toast and close the calling Activity, so the context must be an
 * Activity.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.egame.webfee.EgameFee;
import com.egame.webfee.EgameFeeChannel;
import com.egame.webfee.EgameFeeResultListener;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class EgameSMSShop extends PayShop implements EgameFeeResultListener {

	private static final String TAG = "EgameSMSShop";
	private Handler mHandler;

	public EgameSMSShop() {
		Resource rid = R.getResource("drawable");
		Resource ridString = R.getResource("string");
		shopIcon = R.getResourceValue(rid, "payment_egame");
		shopNameId = R.getResourceValue(ridString, "egame_sms_name");
	}

	@Override
	public boolean enterShop(Context mContext) {
		try {
			EgameFee.init(mContext, this);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	@Override
	public boolean pay(Context mContext, int goodId, String cardId,
			String password, Handler mHandler, int hanlerMsgID,
			int HanlerFailMsgID) {

		if (mContext == null
				|| UserData.getInstant().getOrderId() == null
				|| goodsList.get(goodId) == null || mHandler == null) {
			Toast.makeText(mContext, "数据检验有误,请返回重新操作", Toast.LENGTH_SHORT)
					.show();
			Log.e(TAG, "error");
			// Each of the four checks is logged separately so the log shows which one failed.
			Log.e(TAG, "context != null :" + String.valueOf(mContext != null));
			Log.e(TAG, "UserData.getInstant().getOrderId() != null:"
					+ String.valueOf(UserData.getInstant().getOrderId() != null));
			Log.e(TAG, "goodsList.get(goodsId) != null :"
					+ String.valueOf(goodsList.get(goodId) != null));
			Log.e(TAG, " handler != null :"
					+ String.valueOf(mHandler != null));

			((Activity) mContext).finish();
			return false;
		}
		this.mHandler = mHandler;
		try {
			// A non-numeric order id makes parseInt throw, which is handled below by the Toast and
			// by closing the Activity.
			int serviceid = Integer.parseInt(UserData.getInstant().getOrderId());
			int price = (int) goodsList.get(goodId).getMoney(); // 请求所需参数
			EgameFee.payBySms(serviceid, price, false);
		} catch (Exception e) {
			Toast.makeText(mContext, "数据检验有误,请返回重新操作", Toast.LENGTH_SHORT)
					.show();
			((Activity) mContext).finish();
			e.printStackTrace();
		}
		// Returns true even when the catch ran; the failure then shows only through the Toast and
		// the closed Activity.
		return true;
	}

	@Override
	public void egameFeeCancel() {
		// Cancel is the only callback that reports arg1 0. These callbacks post without a null
		// check, so they rely on pay having stored mHandler.
		Message m = new Message();
		m.obj = "客户端取消支付,非电信用户请选择其他支付方式";
		m.arg1 = 0;
		m.setTarget(mHandler);
		m.sendToTarget();
	}

	@Override
	public void egameFeeFailed() {
		Message m = new Message();
		m.obj = "充值失败，本次操作不产生任何费用，请稍后再试";
		m.arg1 = 1;
		m.setTarget(mHandler);
		m.sendToTarget();
	}

	@Override
	public void egameFeeSucceed(int payType, int totalPrice,
			EgameFeeChannel channel) {
		Message m = new Message();
		m.obj = "订单已提交，请稍后进入游戏查询充值结果，如有疑问请联系客服";
		m.arg1 = 1;
		m.setTarget(mHandler);
		m.sendToTarget();
	}
}
