/*
 * Charges through LewanSDK with a login token read from the default shared preferences. The order
 * reference is reserve4 followed by the current order id. SDK results are not handled here. The
 * handler only gets an error text with arg1 1 when the call throws.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.jalvaza.sdk.api.LewanSDK;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

/**
 * 保软平台支付 商店
 * 
 */
public class JalvaZaShop extends PayShop{
	private static final String TAG = "JalvaZaShop";

	private Handler mHandler; 

	public JalvaZaShop(){
		Resource drawableResource = R.getResource("drawable");
		Resource stringResource = R.getResource("string");
		shopIcon = R.getResourceValue(drawableResource, "payment_jalvaza");
		shopNameId = R.getResourceValue(stringResource, "jalvaza_name");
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
			mHandler = handler;
			String token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", "");
			// With an empty token nothing is charged and no report is sent.
			if(!token.equals("") && token != null){
				LewanSDK.getInstance().charge(reserve1, token, reserve4+UserData.getInstant().getOrderId(), reserve3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("玩家信息有误，请稍后再试", 1);
		}
		// Always false.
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
