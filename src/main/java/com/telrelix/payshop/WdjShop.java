/*
 * Pays through the WandouPay SDK in two steps. wdjorder creates an order for the item, and on
 * success posts "success" to chargeHandlder, whose handler calls wdjpay to pay for that order.
 * Every pay call sets the SDK up again, using reserve1 parsed as the app id and reserve2 as the
 * secret. Every outcome is reported to the caller's handler with arg1 1, success and error alike.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.PaymentCfgData;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.wandoujia.paydef.OrderCallBack;
import com.wandoujia.paydef.PayCallBack;
import com.wandoujia.paydef.User;
import com.wandoujia.paydef.WandouOrder;
import com.wandoujia.paydef.WandouPay;
import com.wandoujia.paysdkimpl.Config;
import com.wandoujia.paysdkimpl.WandouPayImpl;

public class WdjShop extends PayShop
{
	private static final String TAG="";
	private Context mContext;
	private Handler mHandler;
	private WandouPay wandoupay;
	private WandouOrder order;
	/**
	 * Bound to the Looper of the thread that constructs WdjShop, so wdjpay runs there; only the
	 * "success" string posted by wdjorder triggers it.
	 */
	private Handler chargeHandlder=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.obj.equals("success"))
			{
				Log.i("chargeHandlder", "");
				wdjpay();
			}
		}
	};
	public WdjShop()
	{
		Resource drawable=R.getResource("drawable");
		Resource string=R.getResource("string");
		shopIcon=R.getResourceValue(drawable, "payment_wdj");
		shopNameId=R.getResourceValue(string, "wdj_name");
	}
	@Override
	public boolean enterShop(Context context)
	{
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsid, String cardID,
			String cardPassword, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID)
	{
		// Long.valueOf runs outside the try, so a reserve1 that is not a number throws
		// NumberFormatException to the caller.
		Long app_id = Long.valueOf(reserve1);
		String secret_key = reserve2;
		Config.init(context, app_id);
		wandoupay = new WandouPayImpl(app_id, secret_key, null);
		try
		{
			if(context!=null&&handler!=null&&goodsid>=0)
			{
				mHandler=handler;
				mContext=context;
				wdjorder(goodsid);
			}else
			{
				callBack("", 1);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			callBack("", 1);
		}
		return false;
	}
	private void wdjorder(int goodsid)
	{
		PaymentCfgData payData=PaymentConfig.getInstance().getPaymentCfgData();
		String subject=payData.getAppname();//订单的商品信息
		Goods goodsItem=goodsList.get(goodsid);
		// The price is multiplied by 100 and rounded rather than cast: 0.29 times 100 comes out
		// slightly under 29 in binary floating point, and rounding still gives 29 where a cast
		// would give 28.
		order = new WandouOrder(subject, goodsItem.getDesc(), Math.round(goodsItem.getMoney()*100));
		order.setOut_trade_no(UserData.getInstant().getOrderId()); // 开发者设置的订单号
		wandoupay.createOrder((Activity)mContext, order, new OrderCallBack() {  //创建订单

			@Override
			public void onSuccess(WandouOrder wandouOrder) {  // 创建订单成功，用户开始支付流程
				Message message=new Message();
				message.setTarget(chargeHandlder);
				message.obj="success";
				message.sendToTarget();
				Log.i(TAG, wandouOrder+"");
			}
			
			@Override
			public void onError(WandouOrder wandouOrder) {  // 创建订单失败
				Log.i(TAG, wandouOrder+"");
				callBack("", 1);
			}
		});
	}
	private void wdjpay()
	{
		// Payment starts only if the order exists and has a nonzero order_no; otherwise arg1 1 is
		// sent at once.
		if (order!=null&&order.order_no != 0) {
			wandoupay.pay((Activity)mContext, order, new PayCallBack() {
			
			@Override
			public void onSuccess(User user, WandouOrder wandouOrder) {  // 支付成功,wandouOrder中包含了订单号和订单状态，以及支付时间等详细信息。
				Log.i(TAG, "onSuccess:"+wandouOrder + " status:"+wandouOrder.status(4L));
				callBack("", 1);
			}
			
			@Override
			public void onError(User user, WandouOrder wandouOrder)
			{
				Log.i(TAG, "onError:"+wandouOrder);
				callBack("", 1);
			}
			});
		} else {
			callBack("", 1);
		}
	}
	private void callBack(String msg,int arg1)
	{
		if(mHandler!=null&&msg!=null)
		{
			Message message=new Message();
			message.arg1=arg1;
			message.obj=msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}
}
