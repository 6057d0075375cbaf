/*
 * Starts an external payment screen for one catalogue item. The shop's reserve1–reserve3 values,
 * the current order id and the item's reserve fields go to SohuPayActivity as intent extras. The
 * caller's handler is stored here and also handed to SohuPayHelper. Problems detected here reach
 * that handler through callBack with code 1.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.sohulib.SohuPayActivity;
import com.telrelix.paytype.sohulib.SohuPayHelper;

public class SohuShop extends PayShop {

	private Handler mHandler;
	public  SohuShop(){
		Resource re= R.getResource("drawable");
		Resource res= R.getResource("string");
		shopIcon=R.getResourceValue(re,"payment_sohu");
		shopNameId=R.getResourceValue(res,"sohu_name");
	}
	
	
	
	@Override
	public boolean enterShop(Context context) {
		
			return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password,Handler handler,int hanlerMsgID,int HanlerFailMsgID) {
		try{
			// A negative goodsId, a null context or a null handler skips the launch and reports
			// code 1 instead.
			if(context!=null&&goodsId>=0&&handler!=null){
				mHandler=handler;
				SohuPayHelper.setmHandler(handler);
				Goods good=goodsList.get(goodsId);
				Intent gt=new Intent(context,SohuPayActivity.class);
				gt.putExtra("sohu_Smid",reserve1);
				gt.putExtra("sohu_Cid",reserve2);
				gt.putExtra("sohu_Pid",reserve3);
				gt.putExtra("exorderno",UserData.getInstant().getOrderId());
				// The name and description extras both carry good.getReserve2(); the pay id comes
				// from getReserve1().
				gt.putExtra("sohu_Name",good.getReserve2());
				gt.putExtra("sohu_Namedesc",good.getReserve2());
				gt.putExtra("sohu_PayID",good.getReserve1());
				context.startActivity(gt);
			}else{
				callBack("订单信息错误，请稍后再试",1);
			}
		}catch(Exception e){
			e.printStackTrace();
			callBack("订单信息错误，请稍后再试",1);
		}
		// Returns false even after a successful launch, so the return value cannot tell success
		// from failure.
		return false;
	}
	/**
	 * Sends nothing when no handler has been stored yet or msg is null. Otherwise it sends one
	 * message to mHandler with arg1 as the result code and obj as the text.
	 */
	private void callBack(String msg,int result){
		if(mHandler!=null&&msg!=null){
			Message m=new Message();
			m.arg1=result;
			m.obj=msg;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
}
