/*
 * Pays through the AnZhi SDK. pay() stores the handler and starts the SDK payment for the chosen
 * goods with the current order id. The paymentCallBack listener and delayed threads then report
 * through callBack, with text in obj and a code in arg1: 1 carries a text, 2 carries empty text.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.anzhi.sdk.payments.AnzhiPayments;
import com.anzhi.sdk.payments.PaymentsInterface;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

/**
 * 安智支付 商店
 * 
 */
public class AnZhiShop extends PayShop{
	/**
	 * Set by pay and read by callBack; until pay runs with valid input, every report is dropped.
	 */
	private Handler mHandler;

	public AnZhiShop(){
		Resource drawableResource = R.getResource("drawable");
		Resource stringResource = R.getResource("string");
		shopIcon = R.getResourceValue(drawableResource, "payment_anzhi");
		shopNameId = R.getResourceValue(stringResource, "anzhi_name");
	}

	
	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID) {
		try {
			// goodsId is both the index into goodsList and the SDK's first argument. A bad index
			// throws and is caught below.
			if(context != null && goodsId >= 0 && handler != null){
				mHandler = handler;
				AnzhiPayments pay = AnzhiPayments.getInstance(context);
				Log.i("AnZhiShop", UserData.getInstant().getOrderId());
				pay.pay(goodsId, goodsList.get(goodsId).getMoney(), goodsList.get(goodsId).getDesc(), UserData.getInstant().getOrderId(), paymentCallBack);
				// Sends an empty code-2 report 1.5 seconds after the SDK call, whatever the
				// payment does.
				new Thread(){
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						callBack("", 2);
					}
				}.start();
			}else{
				callBack("订单信息有误,支付失败", 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("订单信息有误,支付失败", 1);
		}
		// Always false; results come only through the handler.
		return false;
	}

	private PaymentsInterface paymentCallBack = new PaymentsInterface() {
		
		@Override
		public void onPaymentsSuccess(int arg0, String arg1, float arg2) {
			callBack("支付成功，请稍后进入游戏查询充值结果", 1);
		}
		
		@Override
		public void onPaymentsFail(int arg0, String arg1, String arg2) {
			// Only logged; the handler gets nothing.
			Log.i("AnZhiShop", "onPaymentsFail: arg0 ==>" + arg0 + "  arg1 ==>" + arg1 + "  arg2 ==>" + arg2);
		}
		
		@Override
		public void onPaymentsEnd() {
			Log.i("AnZhiShop", "onPaymentsEnd");
			callBack("", 2);
		}
		
		@Override
		public void onPaymentsBegin() {
			Log.i("AnZhiShop", "onPaymentsBegin");
			new Thread(){
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					callBack("", 2);
				}
			}.start();
		}
	};
	
	private void callBack(String msg, int result){	
		if(mHandler != null && msg != null){
			Message message = new Message();
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}
}
