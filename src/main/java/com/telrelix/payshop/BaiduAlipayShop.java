/*
 * Runs the same Alipay flow as AlipayShop under the Baidu icon. A worker thread posts the buyer
 * and goods to reserve1 and hands the returned order to AlipayPayLib. Unlike AlipayShop, the
 * server's msg is used as the order string as it is, with no decoding or sign added. AlipayPayLib
 * receives -1 instead of the caller's success message id.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.telrelix.paytype.alipaylib.AlipayPayLib;
import com.telrelix.paytype.alipaylib.MobileSecurePayHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝充值商店
 */
public class BaiduAlipayShop extends PayShop {
	private static final String TAG = "BaiduAlipayShop";
	private Resource		drawableResource		= null;
	private Resource		stringResource		= null;
	
	public BaiduAlipayShop(){
		drawableResource = R.getResource("drawable");
		stringResource = R.getResource("string");
		
		shopIcon = R.getResourceValue(drawableResource, "payment_baidu");
		shopNameId = R.getResourceValue(stringResource, "alipay_name");
	}
	//-----------------------------------------------------------------------------------------
	/**
	 * 进入商店前的检查
	 */
	public boolean enterShop(Context context){
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		return mspHelper.detectMobile_sp();
	}
	
	/** 按金额生成自定义商品 */
	public Goods selfServerGoods(float money) {
		// Accepts 0 to 1000 inclusive, e.g. 12.5f becomes a goods named "12.5元".
		if(money < 0 || money > 1000){
			return null;
		}	
		return new Goods(money, money + "元", "支付宝");
	}
	
	/**
	 * 调用支付
	 * @param context 需要是Activity
	 * @param idx  选择的Goods的position
	 * @param handler 处理函数
	 */
	public boolean pay(final Context context, final int idx, String cardId, String password, final Handler handler, final int HanlerMsgID, final int HanlerFailMsgID) {
		// Rejected with a toast and false before any thread starts.
		if(idx < 0){
			Tools.Toast(context, R.getResourceValue(stringResource, "err_choosegoods"));
			return false;
		}
		new Thread(new Runnable() {
			public void run() {
				// 1 means success so far; a failure replaces it with a PAYRST_ code sent as arg1
				// of the HanlerFailMsgID message.
				int		ret 			= 1;
				Goods 	buyGoods 		= goodsList.get(idx);
				UserData 	buyer 		= UserData.getInstant();
				String	payorder		= null;
				
				if(!buyer.isInitOK()){
					ret = PAYRST_WRONG_USERDATA;
				}else{
					NetworkManager netPoster = new NetworkManager(context);
					netPoster.resetNetPost();
					netPoster.addUrlNameValuePair("uid", 			buyer.getUid())
							 .addUrlNameValuePair("appId", 			buyer.getAppId())
							 .addUrlNameValuePair("instId", 		buyer.getInstId())
							 .addUrlNameValuePair("reserve", 		buyer.getReserveArg())
							 .addUrlNameValuePair("total_fee", 		String.valueOf(buyGoods.getMoney()))
							 .addUrlNameValuePair("subject", 		buyGoods.getName())
							 .addUrlNameValuePair("body",			buyGoods.getDesc());

					String response = netPoster.SendAndWaitResponse(reserve1);
					if(response == null){
						// Posts what 4 with the err_net text, and the failure message follows as
						// well.
						Message msg = Message.obtain(handler, 4, R.getResourceValue(stringResource, "err_net"));
						msg.sendToTarget();
						ret = PAYRST_NET_ERROR;
					}else{
						try {
							payorder = ResultJSON2PayOrder(response);
							if(payorder == null){
								ret = PAYRST_WRONG_RESULT_STR;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ret = PAYRST_WRONG_RESULT_STR;
						}
					}
				}
				
				if(ret == 1){
					AlipayPayLib alipayLib = new AlipayPayLib();
					// -1 is passed where AlipayShop passes HanlerMsgID; the cast needs context to
					// be an Activity.
					alipayLib.pay(payorder, handler, -1, (Activity) context);
				}else{
					handler.sendMessage(handler.obtainMessage(HanlerFailMsgID, ret, 0));
				}
			}
		}).start();
		
		return true;
	}
	//-------------------------------------------------------------------------------------------------------
	// Private
	/**
	 * 将服务器返回的Result-JSON格式转为正常的订单格式
	 */
	private String ResultJSON2PayOrder(String result) throws JSONException{
		if(result != null){
	        // A reply that is not JSON throws here, into pay's catch.
	        JSONObject 		resultJson 		= new JSONObject(result);
	        String 			orderInfo		= null;
	        
	        try {

	        	// orderInfo stays null unless status is "1". A missing key is caught below, so pay
	        	// sees null and reports PAYRST_WRONG_RESULT_STR.
	        	if(resultJson.getString("status").equals("1")){
	        		orderInfo = resultJson.getString("msg");
					Log.i(TAG, "orderInfo ==> " + orderInfo);
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			} 
	    	
	        return orderInfo;
		}else{
			return null;
		}
	}
}
