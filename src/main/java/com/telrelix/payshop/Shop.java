/*
 * Starts a payment for one goods entry through MultiModePay.vacPay. The order is filled from the
 * user's order id, the payment configuration's company and app names, and the goods' description,
 * charge point and amount. pay always returns false, because the outcome arrives later. callBack
 * posts it as a Message to the caller's Handler: arg1 is 2 for local failures and 1 for anything
 * the pay callback reports. The handler is kept in mHandler until the callback runs, so the latest
 * pay call decides where results go.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.infinit.multimode_billing5.net.MultimodeConfig;
import com.infinit.multimode_billing_vac.ui.MultiModePay;
import com.telrelix.Tools.PaymentCfgData;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

/**
 * VAC支付
 */
public class Shop extends PayShop{

	private Handler mHandler;
	
	public Shop(){
		Resource dr=R.getResource("drawable");
		Resource sr=R.getResource("string");
		shopIcon=R.getResourceValue(dr, "payment_cu");
		shopNameId=R.getResourceValue(sr, "cu_name");
	}
	@Override
	public boolean enterShop(Context context) {

		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID, int HanlerFailMsgID) {

		try {
			// A null context or handler or a negative goodsId stops here before any lookup. With a
			// null handler the message goes to a handler stored by an earlier call, or is dropped
			// if there is none.
			if(context == null || handler == null || goodsId < 0){
				callBack("获取订单信息失败，请稍后再试", 2);
			}else{
				mHandler = handler;
				Goods good = goodsList.get(goodsId);
				PaymentCfgData phd=PaymentConfig.getInstance().getPaymentCfgData();//得到支付配置指针类
				UserData ud=UserData.getInstant();//得到用户数据指针类
				
				String orderid=ud.getOrderId();//获取订单号
				String compan=phd.getCpname();//获取CP名字
				String gamename=phd.getAppname();//获取游戏名字
				String daoju=good.getDesc();//获得道具名字
				String consumeCode=good.getChargePt();//获取计费点信息
				String money=String.valueOf(good.getMoney());//获取支付金额
				
				Log.i("CUVacShop", "compan:"+compan+"gamename:"+gamename+"daoju:"+daoju+"money:"+money+"consumeCode:"+consumeCode+"orderid:"+orderid);//打印日志
				
				
				MultimodeConfig.setCallbackUrl("");
		    MultiModePay.getInstance().vacPay(context, 
		    		compan, 
		    		gamename, 
		    		daoju, 
		    		"400 1234 567",
		    		money, //金额(元)
		    		consumeCode,
		    		orderid,
		    		 new MultiModePay.VacCallBack(){

							public void VacResult(String resultType, String msg) {
								
								// Only the result type "00000" produces the fixed success text.
								// Any other type forwards the library's own message, and both
								// cases use arg1 1.
								if(resultType.equals("00000")){
									callBack("支付成功，请稍后返回游戏查询充值结果", 1);
								}else{									
									callBack(msg, 1);
									Log.i("CUVacShop", msg);													
								}
	
							}
		    	
		    	
		    	
		    	});
		    
		    						
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("获取订单信息失败，请稍后再试", 2);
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
