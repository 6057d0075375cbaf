/*
 * Buys a prop through PKGameInterface, using reserve3 and reserve4 as integers and reserve2 as an
 * argument. The order string is reserve1 followed by the current order id. The listener reports
 * back to the caller's handler with an empty text and code 2.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pkgame.sdk.module.launch.OnBuyPropListener;
import com.pkgame.sdk.module.launch.PKGameInterface;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class TomShop extends PayShop {

	private Handler mHandler;
	public TomShop(){
		Resource re= R.getResource("drawable");
		Resource res= R.getResource("string");
		shopIcon=R.getResourceValue(re,"pkgame_notify_icon");
		shopNameId=R.getResourceValue(res,"pkgame_name");
	}
	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password,Handler handler,int hanlerMsgID,int HanlerFailMsgID) {
		
		if(context!=null&&handler!=null){
			mHandler=handler;
			PKGameInterface py = PKGameInterface.getInstance(context);
					// Integer.parseInt throws NumberFormatException for a non-numeric reserve3 or
					// reserve4. Nothing in pay catches it, so it propagates to the caller.
					py.buyProp(Integer.parseInt(reserve3), 
							reserve1 + UserData.getInstant().orderId, 
							reserve2, Integer.parseInt(reserve4), 
							new OnBuyPropListener() {
								public void onBuyPropResultListener(boolean isSuccess,
										String buyType) {
									// Sent whatever isSuccess and buyType hold; both are ignored.
									callBack("",2);
								}
							}
					);
		}else{
			callBack("交易数据有误,请稍后再试",1);
		}
		return false;
	}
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
