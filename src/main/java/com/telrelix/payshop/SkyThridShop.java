/*
 * Pays for one goods entry through the SkyPayServer library. pay builds a signed key=value order
 * string from user, configuration and goods data and opens the library's payment screen. The inner
 * PayHandler decodes the library's reply into user-facing messages. Both paths report through
 * callBack to the Handler in mHandler, always with arg1 1, so the latest pay call owns where
 * replies go. Each pay creates a new PayHandler, passes it to init and replaces mPayHandler, and
 * pay always returns false because the outcome arrives later.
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
import com.telrelix.paytype.skypaynewlib.SkyNewHelpler;
import com.skymobi.pay.sdk.SkyPayServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 天下第三方计费
 */
public class SkyThridShop extends PayShop{

	
	private Handler mHandler;
	
	public SkyThridShop(){
		Resource dr=R.getResource("drawable");
		Resource sr=R.getResource("string");
		shopIcon=R.getResourceValue(dr, "payment_sky");
		shopNameId=R.getResourceValue(sr, "sky_3rd_name");
	}
	@Override
	public boolean enterShop(Context context) {
		//=====短代直接支付不用进商城页面		
		
		return true;
	}
	@Override
	public boolean pay(Context context, int goodsId, String cardId, String password,
			Handler handler, int hanlerMsgID, int HanlerFailMsgID) {
		try {
			// Invalid input reports the internal error text and does not touch the payment
			// library.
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
				String merchant_Passwd=phd.getReserve1();//商户密码
				String merchant_Id=phd.getReserve2();//商户ID
				String channelId=phd.getReserve3();//渠道号
				String notifyUrl=phd.getReserve4();//回调通知地址
				String app_Id=reserve3;//应用ID
				String plantform=reserve4;//支付方式
				// The price is sent in cents as a string: 6.5 becomes "650". PayHandler divides
				// returned prices by 100 again.
				String price=String.valueOf(Math.round(good.getMoney()*100));//获取支付金额，单位为分
						
				Log.i("SkyPayNewActivity", "orderid="+orderid+"&compan="+compan+"&gamename="+gamename+
							"&app_Version="+app_Version+"&merchant_Id="+
							merchant_Id+"&channelId="+channelId+"&notifyUrl="+notifyUrl+"&app_Id="+app_Id+
							"&plantform="+plantform+"&price="+price);
				
				// new PayHandler() binds to the Looper of the calling thread, so pay must run on a
				// thread that has a Looper. Otherwise the constructor throws and the catch reports
				// the internal error.
				mPayHandler = new PayHandler();
				mSkyPayServer = SkyPayServer.getInstance();
				int ret = mSkyPayServer.init(mPayHandler);
				// Each init result only produces a status message. For every return value,
				// including 1 and -1, the flow continues to the merchant check and the payment.
				if (0 == ret) {
					callBack("斯凯付费实例初始化成功！", 1);
				}
				else if (1 == ret) {
					callBack("始化失败！服务正处于付费状态！", 1);
				}
				else if (-1 == ret) {
					callBack("初始化失败！传入参数为空！", 1);
				}
			    String merchantPasswd = merchant_Passwd;
			    String merchantId = merchant_Id;
				// A missing merchant id or password ends the payment here with a message, after
				// init has already run.
				if (merchantId == null || merchantPasswd == null) {
					callBack("商户号或商户密钥未填写！付费终止！", 1);
					return false;
				}
				String appId = app_Id;
				String paymethod = plantform;
				String orderId =orderid;
				String notifyAddress = notifyUrl;
				String appName = gamename;								
				int appVersion = 1400;
				String systemId = "300024";
				
				// Only the notify address is URL-encoded. It stays null when the configuration has
				// none; it is then signed as null and left out of orderInfo.
				String notifyAddressEncode = null;
				if(notifyAddress != null){
					try {
						// Java always supports UTF-8, so the empty catch is not expected to run.
						notifyAddressEncode = URLEncoder.encode(notifyAddress, "utf-8");
					} catch (UnsupportedEncodingException e) {
						
					}
				}
				// The signature covers merchant id, app id, encoded notify address, app name,
				// version, pay type 0, price, order id and the three reserved values. The same
				// values must appear in orderInfo below. payMethod, systemId, channelId and the
				// product fields are added there without being signed.
				String sig = mSkyPayServer.getSignature(merchantPasswd,
						ORDER_INFO_MERCHANT_ID,   merchantId,
						ORDER_INFO_APP_ID,        appId,
						ORDER_INFO_NOTIFY_ADDRESS,notifyAddressEncode,
						ORDER_INFO_APP_NAME,      appName,
						ORDER_INFO_APP_VER,       appVersion,	 
	                    ORDER_INFO_PAY_TYPE,      String.valueOf(0),
	                    ORDER_INFO_PRICE,         price,
						ORDER_INFO_ORDER_ID,      orderId,
						ORDER_INFO_RESERVED1,     "1",
						ORDER_INFO_RESERVED2,     "2",
						ORDER_INFO_RESERVED3,     "3");
				Log.i("SkyMobiPayDemo", "sig:" + sig);
				// Pairs are joined with & and = and the values are not encoded, so a value
				// containing either character changes how the string splits. The string starts
				// like
				// appId=A&appName=G&appVersion=1400&merchantId=M&merchantSign=S&payType=0&orderId=O&...
				String orderInfo = ORDER_INFO_APP_ID     + "=" + appId     + "&" +
                        ORDER_INFO_APP_NAME           + "=" + appName           + "&" +
                        ORDER_INFO_APP_VER            + "=" + appVersion        + "&" +
                        ORDER_INFO_MERCHANT_ID        + "=" + merchantId        + "&" +
                        ORDER_INFO_MERCHANT_SIGN      + "=" + sig               + "&" +
                        ORDER_INFO_PAY_TYPE           + "=" + 0             + "&" +
                        ORDER_INFO_ORDER_ID           + "=" + orderId           +"&" +
                        ORDER_INFO_PAY_METHOD         + "=" + paymethod         +"&" +										                                                                            
                        ORDER_INFO_PRICE              + "=" + price             + "&" +										
                        ORDER_INFO_RESERVED1          + "=" + "1"         + "&" +
                        ORDER_INFO_RESERVED2          + "=" + "2"           + "&" +
                        ORDER_INFO_RESERVED3          + "=" + "3"           + "&" +
                        ORDER_INFO_SYSTEM_ID          + "=" + systemId;
                if(notifyAddressEncode != null){
                	orderInfo += "&" + 
                            ORDER_INFO_NOTIFY_ADDRESS     + "=" + notifyAddressEncode;
                }
                String orderDesc = "星河游戏--元宝充值";
                // Only the "3rd" pay method adds the fixed product name and order description.
                if(PAY_METHOD_3RD.equals(paymethod)){                	
                	orderInfo += "&"+
                            		ORDER_INFO_PRODUCT_NAME   + "=" + "金豆" +
                            		"&" +
                            		ORDER_INFO_ORDER_DESC     + "=" + orderDesc;
                }
                // The channel id is appended only when it is configured.
                if(channelId != null){
                	orderInfo += "&" +
                            		ORDER_INFO_CHANNEL_ID   + "=" + channelId;
                }
                Log.i("SkyMobiPayDemo", "orderInfo:" + orderInfo);
                // context must be an Activity. Any other Context fails this cast and the catch
                // reports the internal error.
                mSkyPayServer.startActivityAndPay((Activity) context, orderInfo);
	            
			
		  
				
				
			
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
	
	public static final String STRING_MSG_CODE = "msg_code";//100：处理成功，否则失败
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";//201 提交成功 202 提交失败 203 付费成功 204 付费失败
	public static final String STRING_PAY_STATUS = "pay_status";//102 成功 101 失败
	public static final String STRING_PAY_PRICE = "pay_price";
	public static final String STRING_ERROR_CODE = "error_code";

	/** app's id */
	public static final String ORDER_INFO_APP_ID          	= "appId";
	/** notify address(异步回调地址) */
	public static final String ORDER_INFO_NOTIFY_ADDRESS       = "notifyAddress";
	/** seller's sky mobi id */
	public static final String ORDER_INFO_SKY_ID           	= "skyId";
	/** the price of the good */
	public static final String ORDER_INFO_PRICE            	= "price";
	/** seller's id of the user:(用户号) */
	public static final String ORDER_INFO_TOKEN            	= "token";
	/** portal's id */
	public static final String ORDER_INFO_PORTAL_ID        	= "portalId";
	/** merchant's id */
	public static final String ORDER_INFO_MERCHANT_ID      	= "merchantId";

	/** goods's name */
	public static final String ORDER_INFO_PRODUCT_NAME     	= "productName";
	/** goods's description */
	public static final String ORDER_INFO_ORDER_DESC       	= "orderDesc";
	/** app's version */
	public static final String ORDER_INFO_APP_VER          	= "appVersion";
	/** app's name */
	public static final String ORDER_INFO_APP_NAME         	= "appName";
	/** app channel */
	public static final String ORDER_INFO_CHANNEL_ID       	= "channelId";
	/** order id */
	public static final String ORDER_INFO_ORDER_ID         	= "orderId";
	/** pay type */
	public static final String ORDER_INFO_PAY_TYPE         	= "payType";
	/** the source(enviroment) of the order */
	public static final String ORDER_INFO_SYSTEM_ID         	= "systemId";

	public static final String ORDER_INFO_TEST_ENV       	= "testEnvironment";

	/** pay method */
	public static final String ORDER_INFO_PAY_METHOD     	= "payMethod";

	/** signature of the order */
	public static final String ORDER_INFO_MERCHANT_SIGN    	= "merchantSign";
	public static final String ORDER_INFO_RESERVED1        	= "reserved1";
	public static final String ORDER_INFO_RESERVED2        	= "reserved2";
	public static final String ORDER_INFO_RESERVED3        	= "reserved3";

	public static final String ORDER_INFO_CARD_TYPE_INDEX  	= "cardTypeIndex";

	/** all order's information */
	public static final String ORDER_INFO 					= "orderInfo";

	private static final String PAY_METHOD_3RD = "3rd";
	
	/**
	 * Both fields are replaced on each pay call; the server instance comes from
	 * SkyPayServer.getInstance.
	 */
	private SkyPayServer mSkyPayServer = null;
	private PayHandler mPayHandler = null;
	
	/**
	 * Handles replies from SkyPayServer on the Looper that created it. Only what 1000 is read;
	 * every other message is ignored.
	 */
	private class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg)  
        {  
            super.handleMessage(msg);  
            switch (msg.what)  
            {  
            case 1000:  
            	final String retInfo = (String) msg.obj;
            	Map<String, String> map = new HashMap<String, String>();
            	// The reply is a key=value&key=value string, split on both separators into
            	// alternating keys and values: msg_code=100&pay_status=102&pay_price=650 gives
            	// three entries. An odd number of parts throws ArrayIndexOutOfBoundsException, and
            	// a repeated key keeps its last value.
            	String [] keyValue = retInfo.split("&|=");
            	for(int i = 0; i < keyValue.length; i += 2){
            		map.put(keyValue[i], keyValue[i+1]);
            	}
            	// msg_code must be present and numeric or parseInt throws. Any code other than 100
            	// ends handling with the error_code, or with 0 when error_code is missing.
            	if(100 != Integer.parseInt(map.get(STRING_MSG_CODE))){
            		int errcrCode = 0;
            		if(null != map.get(STRING_ERROR_CODE)){
            			errcrCode = Integer.parseInt(map.get(STRING_ERROR_CODE));
            		}
            		callBack("付费失败！原因：" + errcrCode, 1);
            		return;
            	}

            	// pay_status takes precedence over 3rdpay_status when both are present. pay_price
            	// is parsed in either branch, so it must be present there too.
            	if(null != map.get(STRING_PAY_STATUS)){
            		int status = Integer.parseInt(map.get(STRING_PAY_STATUS));
            		final int payPrice = Integer.parseInt(map.get(STRING_PAY_PRICE));
            		int errcrCode = 0;
            		if(null != map.get(STRING_ERROR_CODE)){
            			errcrCode = Integer.parseInt(map.get(STRING_ERROR_CODE));
            		}
            		// Status 102 counts as success only with a positive price. Integer division
            		// drops cents, so 650 shows as 6 and 99 as 0. Any status other than 101 or 102
            		// sends nothing.
            		if(102 == status && payPrice > 0){
            			callBack("付费成功" + payPrice/100 + "元", 1);
            		}
            		else if(101 == status){
            			callBack("付费失败！原因：" + errcrCode, 1);
            		}
            	}
            	else if(null != map.get(STRING_CHARGE_STATUS)){
            		int status = Integer.parseInt(map.get(STRING_CHARGE_STATUS));
            		final int payPrice = Integer.parseInt(map.get(STRING_PAY_PRICE));
            		// Statuses 201, 203, 202 and 204 send submitted, paid, submit failed and pay
            		// failed; any other status sends nothing.
            		if(201 == status){
            			callBack("用户第三方订单提交成功！", 1);
            		}
            		else if(203 == status){
            			callBack("用户第三方付费成功！" + payPrice/100 + "元", 1);
            		}
            		else if(202 == status){
            			callBack("用户第三方订单提交失败！", 1);
            		}
            		else if(204 == status){
            			callBack("用户第三方付费失败！", 1);
            		}
            	}
                break;  
            default:  
                break;  
            }  
        }  
    }


}
