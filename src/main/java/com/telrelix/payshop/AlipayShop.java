/*
 * Runs an Alipay top-up. pay() checks the chosen goods index, then a worker thread posts the
 * buyer's ids and the goods' price, name and description to the order server at reserve1. It turns
 * the JSON reply into a signed order string and hands that string to AlipayPayLib with the
 * caller's success message id. Failures are posted to the same handler with HanlerFailMsgID and a
 * PAYRST_ code in arg1.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.telrelix.paytype.alipaylib.AlipayPayLib;
import com.telrelix.paytype.alipaylib.MobileSecurePayHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝充值商店
 */
public class AlipayShop extends PayShop {
	/**
	 * Looked up once in the constructor; stringResource also supplies the toast and network error
	 * texts in pay.
	 */
	private Resource		drawableResource		= null;
	private Resource		stringResource		= null;
	
	public AlipayShop(){
		drawableResource = R.getResource("drawable");
		stringResource = R.getResource("string");
		
		shopIcon = R.getResourceValue(drawableResource, "pay");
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
		// Both bounds are accepted. The name comes from the float, e.g. 50f gives "50.0元".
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
	 * @param HanlerMsgID  成功回调的Msg id
	 */
	public boolean pay(final Context context, final int idx, String cardId, String password, final Handler handler, final int HanlerMsgID, final int HanlerFailMsgID) {
		// A negative index means no goods was chosen. It is the only path that returns false, and
		// it sends no handler message.
		if(idx < 0){
			Tools.Toast(context, R.getResourceValue(stringResource, "err_choosegoods"));
			return false;
		}
		// The post blocks, so it runs off the calling thread and pay returns true at once; the
		// outcome arrives later on the handler.
		new Thread(new Runnable() {
			public void run() {
				// Stays 1 only while every step succeeds; any other value is a PAYRST_ code sent
				// as arg1.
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
					// A null reply posts two messages: what 4 with the err_net text, then the
					// failure message with PAYRST_NET_ERROR.
					if(response == null){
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
					// The cast needs context to be an Activity.
					alipayLib.pay(payorder, handler, HanlerMsgID, (Activity) context);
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
	        // A body that is not JSON throws here, into pay's catch.
	        JSONObject 		resultJson 		= new JSONObject(result);
	        JSONObject 		encodeJson		= null;
	        String 			content		= null;
	        String 			rsaSign		= null;
	        StringBuffer 		resultsb 		= new StringBuffer();
	        
	        try {
	        	// Any status other than "1" gives null, which pay reports as
	        	// PAYRST_WRONG_RESULT_STR.
	        	if(!resultJson.getString("status").equals("1")){
	        		return null;
	        	}
	        	encodeJson = resultJson.getJSONObject("msg");
	        	// content arrives URL-encoded and is decoded as UTF-8 before the sign is added.
	        	content = URLDecoder.decode(encodeJson.getString("content"), "UTF-8");
	        	rsaSign = encodeJson.getString("sign");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
	        // Content a=1 and sign xyz give a=1&sign="xyz"&sign_type="RSA".
	        resultsb.append(content);
	        resultsb.append("&sign=\"");
	        resultsb.append(rsaSign);
	        resultsb.append("\"&sign_type=\"RSA\"");
	        
	        return resultsb.toString();
		}
    	
        return null;
	}
}
