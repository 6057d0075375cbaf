/*
 * Hands a payment for one goods entry to SkyPayNewActivity by packing order, merchant and app
 * settings into Intent extras and starting it. The caller's Handler is stored both here and in
 * SkyNewHelpler before the activity starts, so the activity side can report its result there. pay
 * itself always returns false. This class reports only input errors and exceptions raised while
 * preparing or starting, through callBack with arg1 1.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.PaymentCfgData;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.skypaynewlib.SkyNewHelpler;
import com.telrelix.paytype.skypaynewlib.SkyPayNewActivity;

/**
 * 天下短信支付类
 */
public class SkyNewShop extends PayShop{

	
	private Handler mHandler;
	
	public SkyNewShop(){
		Resource dr=R.getResource("drawable");
		Resource sr=R.getResource("string");
		shopIcon=R.getResourceValue(dr, "payment_sky");
		shopNameId=R.getResourceValue(sr, "sky_sms_name");
	}
	@Override
	public boolean enterShop(Context context) {
		
		return true;
	}
	@Override
	public boolean pay(Context context, int goodsId, String cardId, String password,
			Handler handler, int hanlerMsgID, int HanlerFailMsgID) {
		try {
			// Invalid input reports the internal error text and starts nothing. With a null
			// handler the text reaches only a handler kept from an earlier call.
			if(context == null || goodsId < 0 || handler == null){				
				callBack("内部错误，请重新登录后再试", 1);
			}else{				
				Goods good = goodsList.get(goodsId);
				mHandler = handler;
				SkyNewHelpler.setmHandler(handler);
				
				PaymentCfgData phd=PaymentConfig.getInstance().getPaymentCfgData();//得到支付配置指针类
				UserData ud=UserData.getInstant();//得到用户数据指针类
				
				String orderid=ud.getOrderId();//获取订单号
				String compan=phd.getCpname();//获取CP名字
				String gamename=phd.getAppname();//获取游戏名字
				String app_Version=phd.getVersion();
				// The four reserve fields of the shared payment configuration supply the merchant
				// password, merchant id, channel and notify address. The app id and pay method
				// come from this shop's inherited reserve3 and reserve4.
				String merchant_Passwd=phd.getReserve1();//商户密码
				String merchant_Id=phd.getReserve2();//商户ID
				String channelId=phd.getReserve3();//渠道号
				String notifyUrl=phd.getReserve4();//回调通知地址
				String app_Id=reserve3;//应用ID
				String plantform=reserve4;//支付方式
				// The amount is cast to int, so any fraction is dropped: 6.5 becomes "6". SkyShop
				// and SkyThridShop send cents instead.
				String price=String.valueOf((int)good.getMoney());//获取支付金额
						
				Log.i("SkyPayNewActivity", "orderid="+orderid+"&compan="+compan+"&gamename="+gamename+
							"&app_Version="+app_Version+"&merchant_Id="+
							merchant_Id+"&channelId="+channelId+"&notifyUrl="+notifyUrl+"&app_Id="+app_Id+
							"&plantform="+plantform+"&price="+price);
						
				Intent intent = new Intent(context,SkyPayNewActivity.class);
				intent.putExtra("orderId", orderid);
				intent.putExtra("compan", compan);
				intent.putExtra("gamename", gamename);
				intent.putExtra("app_Version", app_Version);
				intent.putExtra("merchant_Passwd",merchant_Passwd);
				intent.putExtra("merchant_Id",merchant_Id);
				intent.putExtra("channelId",channelId);
				intent.putExtra("notifyUrl", notifyUrl);
				intent.putExtra("app_Id",app_Id);
				intent.putExtra("plantform",plantform);
				intent.putExtra("price", price);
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
