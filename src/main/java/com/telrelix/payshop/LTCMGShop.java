/*
 * Starts a CMGEntry charge for one goods entry. The game name and provider name come from reserve1
 * and reserve2, the amount is money times the exchange value, and the charge code joins reserve3,
 * the goods charge point and a 16-character order id. pay first posts the user data to the URL in
 * reserve4 and uses the orderId from the JSON reply. pay1 skips the server and uses the local
 * order id. In both methods any exception is only printed, nothing is sent to the handler by this
 * class, and the return value is always false.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.cmgpaylib.CMGEntry;

import org.json.JSONObject;

public class LTCMGShop extends PayShop{
	private static final String TAG="CMGShop";
	  public LTCMGShop()
	  {
	    Resource drawable = R.getResource("drawable");
	    Resource mString = R.getResource("string");
	    this.shopIcon = R.getResourceValue(drawable, "payment_cmg");
	    this.shopNameId = R.getResourceValue(mString, "cmg_name");
	  }

	  public boolean enterShop(Context context)
	  {
	    return true;
	  }

	  public boolean pay(Context context, int goodsId, String cardId, String password, Handler handler, int hanlerMsgID, int HanlerFailMsgID)
	  {
		  try{
			  if ((context != null) && (goodsId >= 0 ) && (handler != null)){
				Goods goods=goodsList.get(goodsId);
				
				UserData buyer = UserData.getInstant();
				String gameName=this.reserve1;
				String goodsName=UserData.getInstant().getCurrencyName();
				// The product is cast to int, which truncates: money 0.99 with exchange 10 gives
				// about 9.9, so total is "9".
				String total=String.valueOf((int)(goods.getMoney()*UserData.getInstant().getExchange()));
				String cpName=this.reserve2;
				NetworkManager netPoster= new NetworkManager(context);
		      	netPoster.resetNetPost();
		      	netPoster.addUrlNameValuePair("appId", buyer.getAppId());
		      	netPoster.addUrlNameValuePair("instantid", buyer.getInstId());
		      	netPoster.addUrlNameValuePair("userid", buyer.getUid());
		      	netPoster.addUrlNameValuePair("reserve", buyer.getReserveArg());
		      	Log.i(TAG,"向服务器发送请求");
				// The request runs on the thread that calls pay, which waits here for the reply.
				String response =netPoster.SendAndWaitResponse(this.reserve4);
				// A null reply skips the charge without any message; a reply missing gold_name,
				// gold_rate or orderId throws JSONException, caught below.
				if(response!=null){
					System.out.println(response);
					JSONObject respJSON=new JSONObject(response);
					String goldName=respJSON.getString("gold_name");
					// goldName and goldRate are only logged; the amount stays the one computed
					// from the local exchange value.
					int goldRate=respJSON.getInt("gold_rate");
					String orderId=respJSON.getString("orderId");
					Log.i(TAG, "goldName:"+goldName+";goldRate:"+goldRate+";orderId:"+orderId);
					// For example, reserve3 "A", charge point "05" and order id "123" give "A05"
					// followed by thirteen zeros and then "123".
					String goodChargePt=this.reserve3+goods.getChargePt()+parseOrderId(orderId);
					float money=goods.getMoney();
					// The goods description is passed to startCharge as the number to send to.
					String number=goods.getDesc();
					Log.i(TAG, "充值产品:"+goodsName+";服务提供商:"+cpName+";游戏名称:"+gameName);
					Log.i(TAG, "充值数量:"+total+";总价:"+money+";短信代码:"+goodChargePt+";发送至:"+number);
					CMGEntry entry=new CMGEntry(context, goodsName, cpName, gameName, handler);
					entry.startCharge(total, money, goodChargePt, number);
				}
			}else{
				Log.e(TAG,"参数有误！请检查是否传递了空值");
			}
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		    return false;
	  }
	  
	  //不请求服务器，直接使用本地订单号充值
	  public boolean pay1(Context context, int goodsId, String cardId, String password, Handler handler, int hanlerMsgID, int HanlerFailMsgID)
	  {
		  try{
			  if ((context != null) && (goodsId >= 0 ) && (handler != null)){
				Goods goods=goodsList.get(goodsId);
				String gameName=this.reserve1;
				String goodsName=UserData.getInstant().getCurrencyName();
				String total=String.valueOf((int)(goods.getMoney()*UserData.getInstant().getExchange()));
				String cpName=this.reserve2;
				String goodChargePt=this.reserve3+goods.getChargePt()+parseOrderId(UserData.getInstant().getOrderId());
				float money=goods.getMoney();
				String number=goods.getDesc();
				Log.i(TAG, "充值产品:"+goodsName+";服务提供商:"+cpName+";游戏名称:"+gameName);
				Log.i(TAG, "充值数量:"+total+";总价:"+money+";短信代码:"+goodChargePt+";发送至:"+number);
				CMGEntry entry=new CMGEntry(context, goodsName, cpName, gameName, handler);
				entry.startCharge(total, money, goodChargePt, number);
			}else{
				Log.e(TAG,"参数有误！请检查是否传递了空值");
			}
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		    return false;
	  }
	  
	  // 左侧补0至16位
	  private String parseOrderId(String orderId){
		  if(orderId.length()<16){
			  int count=16-orderId.length();
			  for(int i=0;i<count;i++){
				  orderId="0"+orderId;
			  }
			  return orderId;
		  }else{
			  return orderId;
		  }
	  }
}
