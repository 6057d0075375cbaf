/*
 * Runs a payment channel through the PaiDog SDK. pay checks its input and the login state, then
 * calls AsyncHttpClient.buyItem with the goods' reserve1 as item id and the current order id. The
 * outcome comes back in an OnCustomProcessListener and is forwarded to the caller's Handler
 * through callBack, with a PayShop result constant in arg1 and a text in obj.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.paidog.callback.AsyncHttpClient;
import com.paidog.callback.OnCustomProcessListener;
import com.paidog.util.PaiDog;

public class PaiDogShop extends PayShop {
	private Handler mHandler;

	public PaiDogShop() {
		Resource drawable = R.getResource("drawable");
		Resource string = R.getResource("string");

		shopIcon = R.getResourceValue(drawable, "payment_paidog");
		shopNameId = R.getResourceValue(string, "paidog_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsIndex, String cardNo,
			String cardPass, Handler handler, int hanlerSucid, int hanlerFault) {
		try {
			// A null handler here means callBack posts nothing, so the caller only gets the false
			// return.
			if (context == null || handler == null || goodsIndex < 0) {
				callBack("获取订单信息失败，请稍后再试", PayShop.PAYRST_NET_ERROR);
				return false;
			}
			mHandler = handler;
			Goods mGoods = goodsList.get(goodsIndex);

			String itemId = mGoods.getReserve1();
			String vorderno = UserData.getInstant().getOrderId();

			Log.d("PaiDogShop", itemId);
			// A null result from islogin is treated as not logged in and reported without starting
			// a purchase.
			if (PaiDog.getInstance().islogin() != null) {
				// context must be an Activity; any other type throws ClassCastException into the
				// catch below. The quantity is 1, and the order id is passed in two argument
				// positions.
				AsyncHttpClient.buyItem((Activity) context, itemId, 1,
						vorderno, 0, vorderno, new OnCustomProcessListener() {
							@Override
							protected void onSuccess(int resultCode) {
								Log.i("PaiDogShop", resultCode + " :resultcode");

								// Only codes 0 and 1 post a message; any other code is logged and
								// nothing reaches the handler.
								switch (resultCode) {
								case 0:
									callBack("支付失败", PayShop.PAYRST_NET_ERROR);
									break;
								case 1:
									callBack("支付成功，请稍后返回游戏查询充值结果",
											PayShop.PAYRST_SEND_OK);
									break;
								}
							}

							@Override
							protected void onFailure(Throwable e) {
								e.printStackTrace();
								callBack("支付失败错误", PayShop.PAYRST_NET_ERROR);
							}
						});
			} else {
				callBack("您还没有登录或用户信息失效，请重新登录后再试",
						PayShop.PAYRST_NET_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("获取订单信息失败，请稍后再试", PayShop.PAYRST_NET_ERROR);
		}
		// Returns false whether or not a purchase was started; the outcome comes only through the
		// handler.
		return false;
	}

	/**
	 * Posts msg with status rst to the handler saved by pay. It does nothing when no handler is
	 * set or msg is null.
	 */
	private void callBack(String msg, int rst) {
		if (mHandler != null && msg != null) {
			Message message = new Message();
			message.arg1 = rst;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}

}
