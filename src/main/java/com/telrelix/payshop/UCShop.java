/*
 * Pays through UCGameSDK. pay fills a PaymentInfo with the order id as custom info and the item's
 * money, and registers this object as the result listener. It then immediately sends the caller's
 * handler code 2 with an empty text. The SDK later calls callback with a status code, which is
 * turned into a user-facing text for the same handler. Status -500 uses code 1; every other status
 * uses code 0.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

public class UCShop extends PayShop implements UCCallbackListener<OrderInfo> {
	private static final String TAG = "UCShop";
	private Handler mHandler;
	public  UCShop(){
		Resource re= R.getResource("drawable");
		Resource res= R.getResource("string");
		shopIcon=R.getResourceValue(re,"payment_uc");
		shopNameId=R.getResourceValue(res,"uc_name");
	}
	
	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,String password,Handler handler,int hanlerMsgID,int HanlerFailMsgID) {
		try{
			if(context!=null&&handler!=null){
				mHandler=handler;
				PaymentInfo payInfo = new PaymentInfo();
				payInfo.setAllowContinuousPay(true);// 支付完成后继续游戏
				payInfo.setCustomInfo(UserData.getInstant().getOrderId());// 增加自定义参数
				// goodsList.get throws for an out-of-range goodsId; the catch reports code 1 and
				// pay returns false.
				payInfo.setAmount(goodsList.get(goodsId).getMoney());// 金额：float
				UCGameSDK.defaultSDK().pay(context, payInfo, this);
				// Sent as soon as the SDK call returns, before any status reaches callback.
				callBack("",2);
			}else{
				callBack("支付异常，请稍后再试",1);
			}
			// Returns true on both branches of the null check; only an exception yields false.
			return true;
		}catch(Exception e){
			callBack("支付异常，请稍后再试",1);
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void callback(int statudcode, OrderInfo orderInfo) {
		try{
		// The position of default among the case labels does not affect matching. Any unlisted
		// code, for example -13, gets the generic failure text.
		switch (statudcode) {
		case -500: // 用户退出支付界面
			callBack("您退出了支付界面,如果支付已经完成,请稍后进行查询",1);
			Log.i(TAG,"用户退出支付界面");
			break;
			
		case 0: // 支付成功
			callBack("正在支付...",0);
			// A null orderInfo throws here after the code 0 message has already been sent; the
			// catch below only prints it.
			String ordered = orderInfo.getOrderId(); 
			float amount = orderInfo.getOrderAmount();       
			int payWay = orderInfo.getPayWay();     
			String payWayName = orderInfo.getPayWayName();  
			Log.i(TAG,"orderID:"+ordered+";amount:"+amount+";payWay:"+payWay+";payWayName:"+payWayName);
			break;
			
		default:
			callBack("支付失败，请重新进入游戏后再试",0);
			Log.i(TAG,"支付未成功，状态码:"+statudcode);
			break;
			
		case -12: // 网络故障
			callBack("网络故障，请确认您的网络是否正常后再试",0);
			Log.i(TAG,"玩家网络故障，无法支付");
			break;
			
		case -11: // 未登录
			callBack("您还没有登录",0);
			Log.i(TAG,"玩家没有登录");
			break;
			
		case -10: // SDK未初始化
			callBack("内部错误，请重新进入游戏后再试",0);
			Log.i(TAG,"UCSDK未初始化");
			break;
			
		}
	}catch(Exception e){
		e.printStackTrace();
	}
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
