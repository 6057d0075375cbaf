/*
 * Builds a signed order string from Intent extras, opens the SkyPayServer payment screen with it,
 * and shows the outcome as toasts. onCreate reads the extras, initialises the server with a
 * PayHandler, signs chosen fields with the merchant password and joins the order as key=value
 * pairs separated by &. The server later posts its result to PayHandler as a what 1000 message;
 * PayHandler parses it and finishes the activity on the states it recognises. The handler from
 * SkyNewHelpler gets a message only when onCreate throws; results reached through PayHandler
 * appear only as toasts.
 */
package com.telrelix.paytype.skypaynewlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.skymobi.pay.sdk.SkyPayServer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SkyPayNewActivity extends Activity {
	private static final String TAG = "SkyPayActivity";
	private Resource layoutResource;
	private Resource menuResource;
	private Handler mHandler;

	private SkyPayServer mSkyPayServer = null;
	private PayHandler mPayHandler = null;

	// 订单信息的键
	public static final String ORDER_INFO = "orderInfo";

	/**
	 * These keys feed both the signature input and the order string, so renaming one here changes
	 * both.
	 */
	public static final String ORDER_INFO_MERCHANT_ID = "merchantId";
	public static final String ORDER_INFO_MERCHANT_SIGN = "merchantSign";
	public static final String ORDER_INFO_TOKEN = "token";
	public static final String ORDER_INFO_SKY_ID = "skyId";
	public static final String ORDER_INFO_CARD_TYPE_INDEX = "cardTypeIndex";
	public static final String ORDER_INFO_TEST_ENV = "testEnvironment";
	public static final String ORDER_INFO_SYSTEM_ID = "systemId";
	public static final String ORDER_INFO_APP_ID = "appId";
	public static final String ORDER_INFO_APP_VER = "appVersion";
	public static final String ORDER_INFO_APP_NAME = "appName";
	public static final String ORDER_INFO_PORTAL_ID = "portalId";
	public static final String ORDER_INFO_CHANNEL_ID = "channelId";
	public static final String ORDER_INFO_PAY_TYPE = "payType";
	public static final String ORDER_INFO_PAY_METHOD = "payMethod";
	public static final String ORDER_INFO_PRICE = "price";
	public static final String ORDER_INFO_PRODUCT_NAME = "productName";
	public static final String ORDER_INFO_ORDER_ID = "orderId";
	public static final String ORDER_INFO_ORDER_DESC = "orderDesc";
	public static final String ORDER_INFO_NOTIFY_ADDRESS = "notifyAddress";
	public static final String ORDER_INFO_RESERVED1 = "reserved1";
	public static final String ORDER_INFO_RESERVED2 = "reserved2";
	public static final String ORDER_INFO_RESERVED3 = "reserved3";

	// 支付结果消息中的键
	public static final String STRING_MSG_CODE = "msg_code";
	/**
	 * Result keys looked up in PayHandler after it splits the server's result string into a map.
	 */
	public static final String STRING_PAY_STATUS = "pay_status";
	public static final String STRING_PAY_PRICE = "pay_price";
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	public static final String STRING_ERROR_CODE = "error_code";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			layoutResource = R.getResource("layout");
			menuResource = R.getResource("menu");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.getResourceValue(layoutResource,
					"activity_sky_pay"));
			mHandler = SkyNewHelpler.getmHandler();

			Intent intent = getIntent();
			// 获取传入订单号
			String orderId = intent.getStringExtra("orderId");
			intent.getStringExtra("compan");
			// 获取传入游戏名称
			String gamename = intent.getStringExtra("gamename");
			intent.getStringExtra("app_Version");
			// 商户密码
			String merchantPasswd = intent.getStringExtra("merchant_Passwd");
			// 商户号
			String merchantId = intent.getStringExtra("merchant_Id");
			// Sky渠道号
			String channelId = intent.getStringExtra("channelId");
			// 商户异步通知地址，该变量可为null
			String notifyAddress = intent.getStringExtra("notifyUrl");

			// 商户的应用接入号
			String appId = intent.getStringExtra("app_Id");
			// The plantform extra becomes payMethod; the value 3rd adds a product name and
			// description to the order.
			String paymethod = intent.getStringExtra("plantform");

			// 传入应用程序名称
			String appName = gamename;

			// 应用当前版本号
			int appVersion = 1400;

			// The price extra has two zeros appended as text, so an extra of "6" is signed and
			// sent as "600"; payType is a fixed "0".
			String payType = "0";
			// 产品价格,单位为分
			String price = intent.getStringExtra("price") + "00";

			// 系统ID
			String systemId = "300024";

			// PayHandler is created on this thread, so the server's result messages are handled on
			// the UI thread, where toasts and finish are allowed.
			mPayHandler = new PayHandler();
			mSkyPayServer = SkyPayServer.getInstance();
			int initRet = mSkyPayServer.init(mPayHandler);
			// 0, 1 and -1 each show their own toast and other values show none; the order is still
			// built and sent whatever init returned.
			if (0 == initRet) {
				Toast.makeText(this, "斯凯付费实例初始化成功！",
						Toast.LENGTH_LONG).show();
			} else if (1 == initRet) {
				Toast.makeText(this, "初始化失败！服务正处于付费状态！",
						Toast.LENGTH_LONG).show();
			} else if (-1 == initRet) {
				Toast.makeText(this, "初始化失败！传入参数为空！", Toast.LENGTH_LONG)
						.show();
			}

			// 获取签名字符串，商户密码不参与签名
			if (merchantId == null || merchantPasswd == null) {
				Toast.makeText(this, "商户号或商户密钥未填写！付费终止！",
						Toast.LENGTH_LONG).show();
				// Returns without finishing or notifying the handler, so the activity stays open
				// with only this toast.
				return;
			}
			// Stays null when there is no notifyUrl extra or UTF-8 encoding fails; it is then
			// passed as null to the signature and left out of the order string.
			String safeNotifyAddress = null;
			if (notifyAddress != null) {
				try {
					safeNotifyAddress = URLEncoder.encode(notifyAddress,
							"utf-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
			// The password is only the signing key and is never put in the order string. The array
			// alternates keys and values. payMethod, systemId, channelId and the product fields
			// are not in it and appear only in the order string.
			String sig = mSkyPayServer
					.getSignature(merchantPasswd, new Object[] {
							ORDER_INFO_MERCHANT_ID, merchantId,
							ORDER_INFO_APP_ID, appId, ORDER_INFO_NOTIFY_ADDRESS,
							safeNotifyAddress, ORDER_INFO_APP_NAME, appName,
							ORDER_INFO_APP_VER, appVersion, ORDER_INFO_PAY_TYPE,
							payType, ORDER_INFO_PRICE, price, ORDER_INFO_ORDER_ID,
							orderId, ORDER_INFO_RESERVED1, "1",
							ORDER_INFO_RESERVED2, "2", ORDER_INFO_RESERVED3, "3" });
			Log.i("SkyMobiPayDemo", "sig:" + sig);
			// Values are joined as raw text and only the notify address is URL-encoded; the signed
			// fields reuse the values passed to getSignature above, such as price=600 and
			// reserved1=1.
			String orderInfo = ORDER_INFO_APP_ID + "=" + appId + "&"
					+ ORDER_INFO_APP_NAME + "=" + appName + "&"
					+ ORDER_INFO_APP_VER + "=" + appVersion + "&"
					+ ORDER_INFO_MERCHANT_ID + "=" + merchantId + "&"
					+ ORDER_INFO_MERCHANT_SIGN + "=" + sig + "&"
					+ ORDER_INFO_PAY_TYPE + "=" + payType + "&"
					+ ORDER_INFO_ORDER_ID + "=" + orderId + "&"
					+ ORDER_INFO_PAY_METHOD + "=" + paymethod + "&"
					+ ORDER_INFO_PRICE + "=" + price + "&"
					+ ORDER_INFO_RESERVED1 + "=" + "1" + "&"
					+ ORDER_INFO_RESERVED2 + "=" + "2" + "&"
					+ ORDER_INFO_RESERVED3 + "=" + "3" + "&"
					+ ORDER_INFO_SYSTEM_ID + "=" + systemId;
			if (safeNotifyAddress != null) {
				orderInfo = orderInfo + "&" + ORDER_INFO_NOTIFY_ADDRESS + "="
						+ safeNotifyAddress;
			}
			// 仅第三方支付（payMethod = 3rd）传递商品名称和商品描述
			if ("3rd".equals(paymethod)) {
				String orderDesc = "乐堂动漫--元宝充值";
				orderInfo = orderInfo + "&" + ORDER_INFO_PRODUCT_NAME + "="
						+ "金豆" + "&" + ORDER_INFO_ORDER_DESC + "="
						+ orderDesc;
			}
			if (channelId != null) {
				orderInfo += "&" + ORDER_INFO_CHANNEL_ID + "=" + channelId;
			}
			Log.i("SkyMobiPayDemo", "orderInfo:" + orderInfo);
			// Opens the server's payment screen; the result arrives later in PayHandler, not as a
			// return value.
			mSkyPayServer.startActivityAndPay(this, orderInfo);

		} catch (Exception e) {
			callBack("支付失败",
					1);
			finish();
			e.printStackTrace();
		}
	}

	private void callBack(String message, int resultInt) {
		if (mHandler != null && message != null) {
			Message m = new Message();
			m.arg1 = resultInt;
			m.obj = message;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back or Home closes the activity, and the key event still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 异步处理
	private class PayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1000) {
				// 结果为 key=value&key=value 形式的字符串
				String resultInfo = (String) msg.obj;

				Map<String, String> infoMap = new HashMap<String, String>();
				// Splitting on both separators gives keys and values in turn. For example,
				// msg_code=100&pay_status=102&pay_price=600 becomes msg_code, 100, pay_status,
				// 102, pay_price, 600, which the loop pairs into the map. The loop needs an even
				// count.
				String[] keyVals = resultInfo.split("&|=");
				for (int i = 0; i < keyVals.length; i += 2) {
					infoMap.put(keyVals[i], keyVals[i + 1]);
				}
				// With msg_code 100, the pay_status or 3rdpay_status branch picks the toast; any
				// other code shows error_code, which must then be present.
				int msgCode = Integer.parseInt(infoMap.get(STRING_MSG_CODE));
				if (100 == msgCode) {
					// 判断支付平台信息
					if (infoMap.get(STRING_PAY_STATUS) != null) {
						int payState = Integer.parseInt(infoMap
								.get(STRING_PAY_STATUS));
						int pricePay = Integer.parseInt(infoMap
								.get(STRING_PAY_PRICE));
						// error_code is optional in this branch and defaults to 0 in the failure
						// toast.
						int errorCode = 0;
						if (infoMap.get(STRING_ERROR_CODE) != null) {
							errorCode = Integer.parseInt(infoMap
									.get(STRING_ERROR_CODE));
						}
						// pay_price is divided by 100 with integer division, so 650 shows as 6.
						// Any other pay_status, or 102 without a positive price, leaves the
						// activity open.
						if (102 == payState && pricePay > 0) {
							Toast.makeText(SkyPayNewActivity.this,
									"付费成功" + pricePay / 100 + "元", Toast.LENGTH_LONG)
									.show();
							finish();
						} else if (101 == payState) {
							Toast.makeText(SkyPayNewActivity.this,
									"付费失败！原因：" + errorCode, Toast.LENGTH_LONG)
									.show();
							finish();
						}
					}
					// 判断第三方平台信息
					else if (infoMap.get(STRING_CHARGE_STATUS) != null) {
						int chargeStatus = Integer.parseInt(infoMap
								.get(STRING_CHARGE_STATUS));
						int price_pay = Integer.parseInt(infoMap
								.get(STRING_PAY_PRICE));
						// Each of the four statuses shows a toast and finishes, and only 203 shows
						// the price; any other status leaves the activity open.
						if (201 == chargeStatus) {
							Toast.makeText(SkyPayNewActivity.this,
									"用户第三方订单提交成功！", Toast.LENGTH_LONG).show();
							finish();
						} else if (203 == chargeStatus) {
							Toast.makeText(SkyPayNewActivity.this,
									"用户第三方付费成功！" + price_pay / 100 + "元",
									Toast.LENGTH_LONG).show();
							finish();
						} else if (202 == chargeStatus) {
							Toast.makeText(SkyPayNewActivity.this,
									"用户第三方订单提交失败！", Toast.LENGTH_LONG).show();
							finish();
						} else if (204 == chargeStatus) {
							Toast.makeText(SkyPayNewActivity.this,
									"用户第三方付费失败！", Toast.LENGTH_LONG).show();
							finish();
						}
					}
				} else {
					int errorCode = Integer.parseInt(infoMap
							.get(STRING_ERROR_CODE));
					Toast.makeText(SkyPayNewActivity.this,
							"付费失败！原因：" + errorCode, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}

	}
}
