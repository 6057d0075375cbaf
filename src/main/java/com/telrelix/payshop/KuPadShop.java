/*
 * Starts KuPadPayActivity with a PayRequest string built from the goods entry. The request holds
 * the ware id from reserve1, the numeric charge point and quantity, the current order id, a price
 * scaled by the user exchange rate and a fixed key flag of 1. The caller's Handler is stored both
 * here and in KuPadHelper before the activity starts, so later results can reach it. callBack here
 * covers only validation and number-parsing failures, and pay always returns false.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.kupadpaylib.KuPadHelper;
import com.telrelix.paytype.kupadpaylib.KuPadPayActivity;
import com.yulong.android.coolplus.api.PayRequest;

/**
 * 酷派市场
 */
public class KuPadShop extends PayShop {
	private Handler mHandler;
	
	public KuPadShop() {
		Resource drawable = R.getResource("drawable");
		Resource mString = R.getResource("string");
		shopIcon = R.getResourceValue(drawable, "payment_kupad");
		shopNameId = R.getResourceValue(mString, "kupad_name");
	}

	@Override
	public boolean enterShop(final Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID) {
		try{
			if(context!=null&&goodsId>=0&&handler!=null){
				mHandler=handler;
				KuPadHelper.setmHandler(handler);
				String exorderno=UserData.getInstant().getOrderId();
				Goods g=goodsList.get(goodsId);
				Intent i=new Intent(context,KuPadPayActivity.class);
				PayRequest payRequest = new PayRequest(context);
				payRequest.addParam("waresid",reserve1);
				// getChargePt and getReserve1 must hold decimal integers; otherwise
				// NumberFormatException is caught below and reported with code 1.
				payRequest.addParam("ChargePoint", Integer.parseInt(g.getChargePt()));
				payRequest.addParam("Quantity", Integer.parseInt(g.getReserve1()));
				payRequest.addParam("exOrderNo", exorderno);
				// The price is money times the exchange rate, rounded: 6.0 * 10 = 60, and 0.99 *
				// 10 gives 10.
				payRequest.addParam("price",Math.round(g.getMoney()*UserData.getInstant().getExchange()));
				payRequest.addParam("keyFlag", 1);
				// The whole request travels as one string extra under pay_url, in the form
				// PayRequest.toString produces.
				i.putExtra("pay_url", payRequest.toString());
				((Activity)context).startActivity(i);
			}else{
				callBack("内部错误，请重新登录后再试", 1);
			}
		}catch(NumberFormatException e){
			callBack("内部错误，请重新登录后再试", 1);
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
