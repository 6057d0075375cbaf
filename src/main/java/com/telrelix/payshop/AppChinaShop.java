/*
 * Starts AppChinaActivity to pay for one goods item. The shop's reserve1 to reserve4 are passed as
 * the keys and waresId, and the goods' charge point, quantity, key flag, price and the current
 * order id go in as extras. The handler is also handed to AppChinaHelper. This class itself
 * reports only setup errors, with arg1 1.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.appchinalib.AppChinaActivity;
import com.telrelix.paytype.appchinalib.AppChinaHelper;

/**
 * 应用汇支付 商店
 * 
 */
public class AppChinaShop extends PayShop{
	private Handler mHandler;

	public AppChinaShop(){
		Resource drawableResource = R.getResource("drawable");
		Resource stringResource = R.getResource("string");
		shopIcon = R.getResourceValue(drawableResource, "payment_appchina");
		shopNameId = R.getResourceValue(stringResource, "appchina_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID) {
		try {
			if(context != null && goodsId >= 0 && handler != null){
				mHandler = handler;
				AppChinaHelper.setmHandler(handler);
				Goods goods = goodsList.get(goodsId);
				Intent intent = new Intent(context, AppChinaActivity.class);
				intent.putExtra("appkey", reserve1);
				intent.putExtra("appmodkey", reserve2);
				intent.putExtra("appresppkey", reserve3);
				intent.putExtra("waresId", reserve4);
				// Charge point, quantity and key flag are stored as strings on the goods. A
				// non-number or a bad goodsId throws and becomes the error report below.
				intent.putExtra("chargepoint", Integer.parseInt(goods.getChargePt())); //计费点
				intent.putExtra("quantity", Integer.parseInt(goods.getReserve1())); // 份数
				intent.putExtra("exorderno", UserData.getInstant().getOrderId());//合作商自己的流水号
				// The amount is multiplied by 100 and rounded, e.g. 9.9 becomes 990.
				intent.putExtra("price", Math.round(goods.getMoney() *100));//金额
				intent.putExtra("keyflag", Integer.parseInt(goods.getReserve2()));
				context.startActivity(intent);
			}else{
				callBack("订单信息错误，请稍后再试", 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("订单信息错误，请稍后再试", 1);
		}
		// Always false, even after the activity starts.
		return false;
	}
	
	private void callBack(String msg, int result){	
		if(mHandler != null && msg != null){
			Message message = new Message();
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}
}
