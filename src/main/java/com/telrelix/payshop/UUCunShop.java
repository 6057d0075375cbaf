/*
 * enterShop initialises the AppConnect SDK with reserve1 and reserve4. pay gathers the arguments
 * of AppConnect.pay from the shop's reserve values, UserData and the chosen Goods, then starts the
 * payment. Of the SDK callbacks, only onResult reaches the caller, forwarding its text with code
 * 1; the rest are only logged.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.thirdpay.AppConnect;
import com.google.thirdpay.FeeCallBack;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UUCunShop extends PayShop {

	private Handler mHandler;
	public  UUCunShop(){
		Resource drawable= R.getResource("drawable");
		Resource string= R.getResource("string");
		shopIcon=R.getResourceValue(drawable,"payment_uucun");
		shopNameId=R.getResourceValue(string,"uucun_name");
	}
	@Override
	public boolean enterShop(Context context) {
		Log.i("UUCunShop", "reserve1--appkey:"+reserve1+"reserve4---channel"+reserve4);
		AppConnect appconnect= AppConnect.getInstance(context.getApplicationContext());
		appconnect.initSdk(this.reserve1, this.reserve4);//初始化玩苹果
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password,Handler handler,int hanlerMsgID,int HanlerFailMsgID) {

		try{
			// A null context, a negative goodsId or a null handler skips the SDK call and reports
			// code 1.
			if(context!=null&&goodsId>=0&&handler!=null){
				mHandler=handler;
				Goods good=goodsList.get(goodsId);
			
//				orderId - 订单号
//				appKey - 玩苹果的appKey
//				encryptKey - 加密串
//				merUrl - 商品购买地址
//				bgRetUrl - 后台返回地址
//				virtualMoneyOneYuan - 虚拟币比例
//				virtualMoneyName - 虚拟币名称
//				goodsName - 商品名称
//				goodsNum - 商品数量
//				goodsNo - 商品编号(Parameter into the goods number)
//				timeString - 数字时间
//				argsMap - pass into the parameters of the extended information
//				uupayPassId - Designated channel (if you do not pass it is dynamically obtained according to the display of priority payment channel)

				String orderId=UserData.getInstant().getOrderId();
				String appKey=reserve1;
				String encryptKey=reserve2;
				String merUrl=reserve3;
				String bgRetUrl=null;
				// The cast truncates the float, so 10.9 becomes 10. If initBuyerData has not run,
				// the value is the -1 set by clearData.
				int virtualMoneyOneYuan = (int)UserData.getInstant().getExchange();
				String virtualMoneyName = UserData.getInstant().getCurrencyName();
				String goodsName = good.getReserve2();
				// A non-numeric getReserve1() throws NumberFormatException, which the catch below
				// only prints.
				int goodsNum = Integer.valueOf(good.getReserve1()); 
				String goodsNo = good.getChargePt();
				// Fourteen digits from year down to second, in the device's default time zone.
				String timeString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
				String uupayPassId = null;
				// The encryption key is masked in this log line; the other values are written as
				// they are.
				Log.i("UUCunShop", "orderId:"+orderId+"appKey:"+appKey+
						"encryptKey: ***" +"merUrl:"+merUrl+"bgRetUrl:"+bgRetUrl+
						"virtualMoneyOneYuan:"+virtualMoneyOneYuan+"virtualMoneyName:"+virtualMoneyName+
						"goodsName:"+goodsName+"goodsNum:"+goodsNum+"goodsNo:"+goodsNo+"timeString:"+timeString+
						"argsMap:null"+"uupayPassId:"+uupayPassId);
				
				 AppConnect.getInstance(context.getApplicationContext()).pay(
						 orderId, 
						 appKey, 
						 encryptKey, 
						 merUrl, 
						 bgRetUrl, 
						 virtualMoneyOneYuan, 
						 virtualMoneyName, 
						 goodsName, 
						 goodsNum, 
						 goodsNo, 
						 timeString, 
						 null, 
						 createFeeCallBack(), 
						 uupayPassId);
			}else{
				callBack("进入支付界面失败,请稍后再试",1);
			}
		}catch(Exception e){
			// Exceptions are only printed. Unlike the else branch, no message reaches the handler.
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Builds a new listener for each payment. Each one calls this shop's callBack, so its text
	 * goes to whichever handler pay stored last.
	 */
	private FeeCallBack createFeeCallBack(){
		FeeCallBack callBack = new FeeCallBack() {
			
			@Override
			public void onStart() {
					Log.e("callBack", "MainActivity FeeCallBack onStart()");
			}
			
			@Override
			public void onOrderSuccess() {
				Log.e("callBack", "MainActivity FeeCallBack() onOrderSuccess");
			}
			
			@Override
			public void onOrderError(int errorType, String msg) {
				Log.e("callBack", "MainActivity FeeCallBack() onOrderError()" + " errorType: " + errorType + " msg: " + msg);
			}
			
			@Override
			public void onSuccess() {
				Log.e("callBack", "onSuccess:");
			}
			
			@Override
			public void onResult(int resultType, String msg) {
				Log.e("callBack", "onResult:"+msg);
				// A null msg is dropped inside callBack, so nothing is sent.
				callBack(msg,1);
			}
			
			@Override
			public void onError(int errorType, String msg) {
				Log.e("callBack", "error:"+msg);
			}
		};
		
		return callBack;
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
