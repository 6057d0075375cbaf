/*
 * Launches IappPayActivity for one goods entry, passing the shop keys held in the reserve fields
 * and the order details as intent extras. pay stores the caller's Handler both here and in
 * IapppayHelper before starting the activity, so results reported later can reach that same
 * handler. callBack here reports only validation and parsing failures, with result code 1. pay
 * always returns false, so the outcome reaches the caller only through Handler messages.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.iapppaylib.IappPayActivity;
import com.telrelix.paytype.iapppaylib.IapppayHelper;

public class IapppayShop extends PayShop{

	/**
	 * Set only when a pay call passes validation; while it is still null, callBack sends nothing,
	 * so a failure on the very first call produces no message.
	 */
	private Handler mHandler;
	
	public IapppayShop() {
		Resource drawable = R.getResource("drawable");
		Resource mString = R.getResource("string");
		shopIcon = R.getResourceValue(drawable, "payment_iapppay");
		shopNameId = R.getResourceValue(mString, "iapppay_name");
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
			if(context!=null&&goodsId>=0&&handler!=null){
				mHandler=handler;
				IapppayHelper.setmHandler(mHandler);
				// Any exception from here on, such as an out-of-range goodsId or a non-numeric
				// charge point, quantity or key flag string, is caught below and reported with
				// code 1.
				Goods g=goodsList.get(goodsId);
				Intent i = new Intent(context, IappPayActivity.class);
				i.putExtra("appkey", reserve1);//*填入appkey*/
				i.putExtra("appmodkey", reserve2);//*填入交易密钥*/
				i.putExtra("appresppkey", reserve3);//*填入应答密钥*/
				i.putExtra("waresId", reserve4);//*填入waresId*/
				i.putExtra("chargepoint", Integer.parseInt(g.getChargePt()));//*购买的商品或者计费点名称*/
				i.putExtra("quantity",  Integer.parseInt(g.getReserve1()));//*商品数量*/
				i.putExtra("exorderno", UserData.getInstant().getOrderId());//*商户自定义的订单号*/
				// The amount is multiplied by 100 and rounded: a money of 6.5 gives 650.
				i.putExtra("price", Math.round(g.getMoney()*100));	//*支付金额(单位:分)*/
				i.putExtra("keyflag",  Integer.parseInt(g.getReserve2()));//*计费标志*/

				context.startActivity(i);
			}else{
				callBack("订单信息错误，请稍后再试", 1);
			}
		}catch(Exception e){
			e.printStackTrace();
			callBack("订单信息错误，请稍后再试", 1);
		}
		return false;
	}
	
	/**
	 * Puts the result code in arg1 and the text in obj, then delivers the Message to the stored
	 * handler.
	 */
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
