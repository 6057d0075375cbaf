/*
 * Runs an order-then-pay flow. pay shows a non-cancelable progress dialog while a background
 * thread posts user and amount fields to the address in reserve1. If the reply has status "1", the
 * thread extracts the two order fields whose keys are reserve3 and reserve4. Those values travel
 * as a map to payHandler, which closes the dialog and passes them to TenpayServiceHelper.pay; the
 * payment result comes back as JSON to a second handler. Every failure path closes the dialog and
 * sends a text to the caller's handler with arg1 0. enterShop separately checks that the service
 * app is installed.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenPayShop extends PayShop {

	private ProgressDialog dialog;
	private Handler mHandler;
	
	public TenPayShop(){
		Resource re= R.getResource("drawable");
		Resource res= R.getResource("string");
		shopIcon=R.getResourceValue(re,"payment_tenpay");
		shopNameId=R.getResourceValue(res,"tenpay_name");
	}
	@Override
	public boolean enterShop(Context context) {
		// The default of 9 stays when reserve2 is null or not a number, because the empty catch
		// swallows the parse error.
		int appVersion=9;
		try{
			appVersion=Integer.parseInt(reserve2);
		}catch(Exception e){
		}
		TenpayServiceHelper tphelper = new TenpayServiceHelper(context);
		boolean isInstalled = tphelper.isTenpayServiceInstalled(appVersion);
		if(!isInstalled)
			tphelper.installTenpayService();//没安装的话自动安装提示
		// Returns false while offering installation, so a missing service app is reported to the
		// caller as not ready.
		return isInstalled;
	}

	@Override
	public boolean pay(final Context context, final int goodsId, String cardId,
			String password,Handler handler,int hanlerMsgID,int HanlerFailMsgID) {
		mHandler=handler;
		dialog=new ProgressDialog(context);
		dialog.setMessage("正在生成订单,请稍等");
		dialog.setCancelable(false);
		dialog.show();
		// Created with the no-argument Handler constructor, so it binds to the Looper of the
		// thread that calls pay. That thread must have a Looper, and the map posted later is
		// handled there.
		payHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {	
			try{
					dismiss();
					Log.i(TAG, "get payInfo,begin pay");
					// A null obj or a value of the wrong type throws here, and the outer catch
					// reports the network-error text.
					HashMap<String, String>  payInfo = (HashMap<String, String>)msg.obj;//name-value对
					Log.i(TAG, payInfo.toString());
					Context nowUseContext;
					try{
						// Prefers the parent activity when context is an Activity hosted inside
						// another. A plain Activity with no parent, or a non-Activity context
						// (ClassCastException), falls back to context itself.
						nowUseContext=((Activity)context).getParent();
						if(nowUseContext==null){
							nowUseContext=context;
						}
					}catch(Exception e){
						nowUseContext=context;
						e.printStackTrace();
					}
					TenpayServiceHelper tphelper = new TenpayServiceHelper(nowUseContext);
					Handler payResultHandler = new Handler()
					{
						public void handleMessage(Message msg)
						{
							switch(msg.what)
							{
							case MSG_PAY_RESULT:
								String strRet = (String)msg.obj;
								String statusCode = null;
								String info = null;
								String result = null;
								try {
									JSONObject jo = new JSONObject(strRet);
									if(jo != null)
									{
										// A missing key throws before the later keys are read, so
										// info can stay null. In that case no message reaches the
										// caller and only the log line is written.
										statusCode = jo.getString("statusCode");
										info = jo.getString("info");
										result = jo.getString("result");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String ret = "statusCode = " + statusCode + ", info = " + info + ", result = " + result;
								// Only a non-empty info text is forwarded, always with code 0,
								// whatever statusCode says.
								if(info!=null&&!info.equals("")){
									callBack("本次支付结果为："+info,0);
								}
								Log.i(TAG, ret);
								break;
							default:
								break;							
							}
						}
					};
					
					// MSG_PAY_RESULT is passed along so that the switch in payResultHandler
					// recognises the result message.
					tphelper.pay(payInfo, payResultHandler,MSG_PAY_RESULT);
				super.handleMessage(msg);
			}catch(Exception e){
				dismiss();
				callBack("无法生成订单，请检查您的网络",0);
				e.printStackTrace();
			}
			}

			
				
		};
		
		new Thread(){
			@Override
			public void run() {
			try{	
			// The network exchange runs on this worker thread; only messages cross back to
			// payHandler and mHandler.
			NetworkManager netConnection=new NetworkManager(context);
			netConnection.resetNetPost();
			netConnection.addUrlNameValuePair("appId",UserData.getInstant().getAppId());
			netConnection.addUrlNameValuePair("instantid",UserData.getInstant().getInstId());
			netConnection.addUrlNameValuePair("userid",UserData.getInstant().getUid());
			netConnection.addUrlNameValuePair("reserve", UserData.getInstant().getReserveArg());
			netConnection.addUrlNameValuePair("orderAmount", ""+goodsList.get(goodsId).getMoney());
			String response=netConnection.SendAndWaitResponse(reserve1);
			JSONObject orderList = null;
			if(response!=null){
				Log.i(TAG, "response="+response);
				JSONObject allInfo=new JSONObject(response);
				// getString throws JSONException when status is absent, which lands in the outer
				// catch with the "try later" text.
				if(allInfo.getString("status")!=null&&allInfo.getString("status").equals("1")){
					orderList = allInfo.getJSONObject("order");
				}else{
					dismiss();
					callBack("无法生成订单，请稍后再试",0);
				}
			}else{
				dismiss();
				callBack("无法生成订单，请检查您的网络",0);
			}
			
			if(orderList!=null&&!orderList.equals("")){
				 HashMap<String, String> map = new HashMap<String, String>();
				 // reserve3 and reserve4 are the names of the two order fields, and they are
				 // reused as the map keys below.
				 String orderVlue1=orderList.getString(reserve3);
				 String orderVlue2=orderList.getString(reserve4);
				 
				 // An empty value, or one containing "{", is refused. For example, a field holding
				 // a nested object makes getString return that object's JSON text, which contains
				 // "{".
				 if(orderVlue1==null||orderVlue2==null||
						 orderVlue1.equals("")||orderVlue1.contains("{")||
						 orderVlue2.equals("")||orderVlue2.contains("{")){
						dismiss();
					 callBack("无法生成订单，请检查您的网络",0);
				 }else{
				 	
				 map.put(reserve3, orderVlue1);
				 map.put(reserve4, orderVlue2);
				 // Posting through payHandler moves the start of payment off the worker thread and
				 // onto the thread that called pay.
				 Message msg = new Message();
					msg.obj = map;
					msg.setTarget(payHandler);
					msg.sendToTarget();
				 }
			}else{
				dismiss();
				callBack("无法生成订单，请检查您的网络",0);
			}
			}catch(Exception e){
				dismiss();
				callBack("无法生成订单，请稍后再试",0);
				e.printStackTrace();
			}
			}

			
		}.start();
		// Returns at once, before the order request finishes; the outcome arrives only through
		// handler messages.
		return false;
	}
	private Handler payHandler ;
		
	/**
	 * The same id is handed to the service helper and matched in payResultHandler's switch.
	 */
	private static final int MSG_PAY_RESULT = 100;
	private static final String TAG = "TenPayShop";

	
	private void callBack(String msg,int result){
		if(mHandler!=null&&msg!=null){
			Message m=new Message();
			m.arg1=result;
			m.obj=msg;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
	/**
	 * The null check covers calls made before pay has created the dialog.
	 */
	private void dismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
}
