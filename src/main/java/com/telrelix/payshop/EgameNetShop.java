/*
 * Pays through the Egame fee SDK and reports results to the caller's Handler. enterShop registers
 * this object as the SDK's result listener, so it must run before pay. pay stores the handler and
 * starts the payment, using the order id as service id. The three listener callbacks each post one
 * message through callBack.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.egame.webfee.EgameFee;
import com.egame.webfee.EgameFeeChannel;
import com.egame.webfee.EgameFeeResultListener;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class EgameNetShop extends PayShop implements EgameFeeResultListener {

	private static final String TAG = "EgameNetShop";
	private Handler mHandler;

	public EgameNetShop() {
		Resource rid = R.getResource("drawable");
		Resource ridString = R.getResource("string");
		shopIcon = R.getResourceValue(rid, "payment_egame");
		shopNameId = R.getResourceValue(ridString, "egame_net_name");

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
			callBack("数据检验有误,请返回重新操作", 1);
			Log.e(TAG, "error");
			return false;
		}
		this.mHandler = mHandler;
		try {
			// The order id must be numeric: a value such as "12a" makes parseInt throw, and the
			// catch posts the error message.
			int serviceid = Integer.parseInt(UserData.getInstant().getOrderId());
			// The cast truncates the money value toward zero, e.g. 9.99 becomes 9.
			int price = (int) goodsList.get(goodId).getMoney(); // 请求所需参数
			EgameFee.pay(serviceid, price);
			// An empty message with result 2 is posted once the payment starts; callBack drops
			// only null data, so it is still sent.
			callBack("", 2);
		} catch (Exception e) {
			callBack("数据检验有误,请返回重新操作", 1);
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void egameFeeCancel() {
		callBack("用户取消", 1);
	}

	@Override
	public void egameFeeFailed() {
		callBack("充值失败，本次操作不产生任何费用，请稍后再试", 1);

	}

	private void callBack(String data, int result) {
		if (mHandler == null || data == null) {
			return;
		}
		Message m = new Message();
		m.arg1 = result;
		m.obj = data;
		m.setTarget(mHandler);
		m.sendToTarget();
	}

	@Override
	public void egameFeeSucceed(int payType, int totalPrice,
			EgameFeeChannel channel) {
		callBack("订单已提交，请稍后进入游戏查询充值结果，如有疑问请联系客服", 1);
	}

}
