/*
 * Pays for one goods entry through GfanPay. pay builds an Order from the goods description, the
 * numeric charge point and the current order id, then hands it to the shared GfanPay instance. Its
 * callback forwards a success or error text to the caller's Handler with code 1. Separately, a
 * background thread sends an empty message with code 2 after 1.5 seconds. Every message goes
 * through callBack, which depends on pay having set mHandler.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.mappn.sdk.pay.GfanPay;
import com.mappn.sdk.pay.GfanPayCallback;
import com.mappn.sdk.pay.model.Order;
import com.mappn.sdk.uc.User;

/**
 *机锋市场 
 */
public class JiFengShop extends PayShop {
	private static final String TAG="JiFengShop";
	private Handler mHandler;

	public JiFengShop() {
		Resource drawable = R.getResource("drawable");
		Resource mString = R.getResource("string");
		shopIcon = R.getResourceValue(drawable, "payment_jifeng");
		shopNameId = R.getResourceValue(mString, "jifeng_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID) {
		try{
			if (context != null && goodsId >= 0 && handler != null) {
				this.mHandler = handler;
				Goods g = goodsList.get(goodsId);
				// The goods description fills both the first and the second Order field; the
				// charge point must parse as an int or the catch below runs.
				Order order = new Order(g.getDesc(),//商品id
										g.getDesc(),//商品名称
										Integer.parseInt(g.getChargePt()),//充值萝卜数
										UserData.getInstant().getOrderId());//第三方订单id
				GfanPay pay = GfanPay.getInstance(context.getApplicationContext());
				pay.pay(order, new GfanPayCallback(){
					public void onSuccess(User user, Order order){
						callBack("支付成功,请稍后查询充值结果", 1);
					}	
					public void onError(User arg0){
						callBack("您退出了支付界面", 1);
					}
				});
				new Thread(){
					public void run() {
						try {
							// This wait does not depend on the payment UI. The caller gets code 2
							// with empty text about 1.5 seconds after pay.pay returns, whatever
							// the payment result.
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						callBack("", 2);
					}
				}.start();
			}else{
				Log.e(TAG,"handle is null or can not get uid");
			}
		}catch(NumberFormatException e){
			callBack("支付参数异常，请稍后重试", 1);
			e.printStackTrace();
		}
		return false;
	}
	
	private void callBack(String message, int payResult) {
		if (mHandler != null && message != null) {
			Message m = new Message();
			m.arg1 = payResult;
			m.obj = message;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
}
