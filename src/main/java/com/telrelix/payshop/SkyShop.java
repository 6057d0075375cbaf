/*
 * Starts SkyPayActivity for one goods entry, passing the order id, the price in cents, and this
 * shop's inherited reserve1 to reserve3 as notify URL, title and description. The caller's Handler
 * is handed to SkyHelpler so the activity can report its result. This class reports only bad input
 * or a failure to start, and pay always returns false.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.skypaylib.SkyHelpler;
import com.telrelix.paytype.skypaylib.SkyPayActivity;

/**
 * 天下短代支付类
 */
public class SkyShop extends PayShop{

	
	private Handler mHandler;
	
	public SkyShop(){
		Resource dr=R.getResource("drawable");
		Resource sr=R.getResource("string");
		shopIcon=R.getResourceValue(dr, "payment_sky");
		shopNameId=R.getResourceValue(sr, "sky_name");
	}
	@Override
	public boolean enterShop(Context context) {
		//=====短代直接支付不用进商城页面		
		
		return true;
	}
	@Override
	public boolean pay(Context context, int goodsId, String cardId, String password,
			Handler handler, int hanlerMsgID, int HanlerFailMsgID) {
		try {
			if(context == null || goodsId < 0 || handler == null){				
				callBack("内部错误，请重新登录后再试", 1);
			}else{				
				Goods good = goodsList.get(goodsId);
				mHandler = handler;
				SkyHelpler.setmHandler(handler);	
				//=====启动支付界面，金额单位为分
				Intent intent = new Intent(context,SkyPayActivity.class);
				intent.putExtra("orderCode", UserData.getInstant().getOrderId());
				// Money times 100 is rounded to the nearest whole number: 6.5 gives 650, and 0.99
				// gives 99 even if the product lands just below it.
				intent.putExtra("payAmount", Math.round(good.getMoney()*100));
				intent.putExtra("notifyUrl", reserve1);
				intent.putExtra("title",reserve2);
				intent.putExtra("description", reserve3);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			callBack("内部错误，请重新登录后再试", 1);
			e.printStackTrace();
		}
		return false;
	}
	private void callBack(String obj, int ret) {
		if (mHandler != null && obj!= null) {
			Message msg = new Message();
			msg.arg1 = ret; // 保存要获取的值
			msg.obj = obj;
			msg.setTarget(mHandler); // 设置目标handler
			msg.sendToTarget(); // 发送消息
		}
	}

}
