/*
 * Submits a prepaid card to the top-up server at reserve1. pay() first checks the card number and
 * password lengths against the comma-separated lists in reserve3 and reserve4 and checks the goods
 * index. A worker thread then posts the buyer, amount and card details. Each outcome reaches the
 * handler through callBack, with the text in obj and arg1 1 for success or 0 for failure.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

import org.json.JSONObject;

/**
 * 百度移动充值中心
 */
public class BaiduShop extends PayShop{
	private static final String TAG = "BaiduShop";
	/**
	 * Allowed lengths, parsed from reserve3 and reserve4 on each pay call.
	 */
	private String [] mIdLength;
	private String [] mPasswordLength;
	private Context mContext;
	private Handler mHandler;
	
	public BaiduShop(){
		Resource drawableResource = R.getResource("drawable");
		Resource stringResource = R.getResource("string");
		shopIcon = R.getResourceValue(drawableResource, "payment_baidu");
		shopNameId = R.getResourceValue(stringResource, "baidu_name");
	}


	@Override
	public boolean enterShop(Context context) {
		return true;
	}


	@Override
	public boolean pay(final Context context, final int goodsId, final String cardId,
			final String password, final Handler handler, final int hanlerMsgID,
			int HanlerFailMsgID) {
		
		if(context != null && handler != null){
			mContext = context;
			mHandler = handler;
			mIdLength = reserve3.split(",");
			mPasswordLength = reserve4.split(",");
			boolean isRightLength = false;
			try {
				for (int i = 0; i < mIdLength.length; i++) {
					// e.g. reserve3 "15,17" accepts 15 or 17 characters. A 16-character number
					// fails, and the message shows "15或17".
					if(cardId.length() == Integer.parseInt(mIdLength[i])){
						isRightLength = true;
					}
				}
				if(!isRightLength){
					callBack("卡序号长度错误，请确认输入长度为" + reserve3.replace(',', '或') + "位", 0);
					return true;
				}
				
				isRightLength = false;
				for (int i = 0; i < mPasswordLength.length; i++) {
					if(password.length() == Integer.parseInt(mPasswordLength[i])){
						isRightLength = true;
					}
				}
				if(!isRightLength){
					callBack("卡密长度错误，请确认输入长度为" + reserve4.replace(',', '或') + "位", 0);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// goodsId outside the goods list is reported with arg1 0, like a length error.
			if(goodsId < 0 || goodsId >= goodsList.size()){
				callBack("商品选择错误，请重新选择", 0);
				return true;
			}
			final Goods		goods	= goodsList.get(goodsId);
			new Thread(){
				public void run() {
					try {
						NetworkManager manager = new NetworkManager(context);
						manager.resetNetPost();
						manager.addUrlNameValuePair("appId", UserData.getInstant().getAppId());
						Log.i(TAG, "appId ==> " + UserData.getInstant().getAppId() );
						manager.addUrlNameValuePair("instantid", UserData.getInstant().getInstId());
						Log.i(TAG, "instantid ==> " + UserData.getInstant().getInstId());
						manager.addUrlNameValuePair("userid", UserData.getInstant().getUid());
						Log.i(TAG, "userid ==> " + UserData.getInstant().getUid());
						manager.addUrlNameValuePair("reserve", UserData.getInstant().getReserveArg());
						Log.i(TAG, "reserve ==> " + UserData.getInstant().getReserveArg());
						// Truncated to whole units, e.g. 29.9 is sent as 29.
						manager.addUrlNameValuePair("pay_num", (int)(goods.getMoney())+"");
						Log.i(TAG, "pay_num ==> " + (int)(goods.getMoney()));
						manager.addUrlNameValuePair("card_num", cardId);
						manager.addUrlNameValuePair("card_pwd", password);
						// Only the part of reserve2 before the first ';' is sent, e.g. "a;b" gives
						// "a".
						manager.addUrlNameValuePair("card_type", reserve2.split(";")[0]);
						Log.i(TAG, "card_type ==> " + reserve2.split(";")[0]);
						String resp = manager.SendAndWaitResponse(reserve1);
						if(resp != null && !resp.equals("")){
							Log.i(TAG, resp+"");
							JSONObject jsonObject = new JSONObject(resp);
							// The server's msg text is passed on either way, and only status 1
							// counts as success. An empty reply or any exception reports a network
							// failure.
							if(jsonObject.getInt("status") == 1){
								callBack(jsonObject.getString("msg"), 1);
							}else{
								callBack(jsonObject.getString("msg"), 0);
							}
						}else{
							callBack("提交失败，请检查您的网络", 0);
						}
					} catch (Exception e) {
						callBack("提交失败，请检查您的网络", 0);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			Log.e(TAG, "handle or context error");
			// Returns false only when context or handler is missing. Every other path returns true
			// and reports through the handler.
			return false;
		}
		return true;
	}
	
	@Override
	public String getShopName(Context context) {
		// Returns the inherited shopName field; the context is not used.
		return shopName;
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
