/*
 * Builds an SMS charge request from the goods entry at the given index and the shared UserData
 * order, then passes it with the caller's Handler to CMGEntry.startCharge. The constructor
 * resolves the icon and name ids through R. pay takes the game name, channel and command prefix
 * from reserve1 to reserve3, which it inherits from PayShop, and pads the order id with
 * parseOrderId. pay and pay1 run the same steps, and each reports only a failed guard through its
 * return value.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.cmgpaylib.CMGEntry;

public class CMGShop extends PayShop {

	private final static String TAG = "CMGShop";

	/**
	 * Looks up the drawable and string ids by name, so the shop list can show this payment type.
	 */
	public CMGShop() {
		Resource values = R.getResource("drawable");
		Resource strings = R.getResource("string");
		shopIcon = R.getResourceValue(values, "payment_cmg");
		shopNameId = R.getResourceValue(strings, "cmg_name");
	}

	@Override
	public boolean enterShop(Context context) {
		// No setup is needed before paying, so entry always succeeds.
		return true;
	}

	@Override
	public boolean pay(Context context, int index, String inputNumber,
			String inputCode, Handler handler, int WaitMsg, int HanlerMsg) {
		try {
			// An index past the end of goodsList passes this check but throws in get, and the
			// catch below swallows that.
			if (context == null || index < 0 || handler == null) {
				Log.e(TAG, "参数有误！请检查是否传递了空值");
				return false;
			}
			Goods pro = goodsList.get(index);
			String gameName = reserve1;// 游戏名称
			String prodName = UserData.getInstant().getCurrencyName();// 商品名
			String channel = reserve2;// 服务提供商
			// 由"指令区分位"+"计费点编号"+"补足16位的订单号"组成
			String prodId = reserve3 + pro.getChargePt()
					+ parseOrderId(UserData.getInstant().getOrderId());
			float prodPrice = pro.getMoney();// 商品总价
			String smsNumber = pro.getDesc();// 发送至
			Log.i(TAG, "充值产品:" + prodName + ";服务提供商:" + channel + ";游戏名称:"
					+ gameName);
			// The quantity is price times exchange rate cast to int, which truncates; for example
			// 1.5 * 3 = 4.5 gives "4".
			Log.i(TAG, "充值数量:" + String.valueOf((int) (prodPrice * UserData.getInstant().getExchange())) + ";总价:"
					+ prodPrice + ";短信代码:" + prodId + ";发送至:" + smsNumber);
			CMGEntry entry = new CMGEntry(context, prodName, channel, gameName,
					handler);
			// startCharge gets the same truncated quantity, recomputed, plus the price, the
			// prefixed prodId and the target number from the goods description.
			entry.startCharge(String
					.valueOf((int) (prodPrice * UserData.getInstant().getExchange())), prodPrice, prodId, smsNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached both after startCharge and after a caught exception, so false does not mean the
		// charge failed.
		return false;
	}

	/**
	 * Same steps and result as pay, but not an override of PayShop.
	 */
	public boolean pay1(Context context, int index, String inputNumber,
			String inputCode, Handler handler, int WaitMsg, int HanlerMsg) {
		try {
			if (context == null || index < 0 || handler == null) {
				Log.e(TAG, "参数有误！请检查是否传递了空值");
				return false;
			}
			Goods pro = goodsList.get(index);
			String gameName = reserve1;// 游戏名称
			String prodName = UserData.getInstant().getCurrencyName();// 商品名
			String channel = reserve2;// 服务提供商
			// 由"指令区分位"+"计费点编号"+"补足16位的订单号"组成
			String prodId = reserve3 + pro.getChargePt()
					+ parseOrderId(UserData.getInstant().getOrderId());
			float prodPrice = pro.getMoney();// 商品总价
			String smsNumber = pro.getDesc();// 发送至
			Log.i(TAG, "充值产品:" + prodName + ";服务提供商:" + channel + ";游戏名称:"
					+ gameName);
			Log.i(TAG, "充值数量:" + String.valueOf((int) (prodPrice * UserData.getInstant().getExchange())) + ";总价:"
					+ prodPrice + ";短信代码:" + prodId + ";发送至:" + smsNumber);
			CMGEntry entry = new CMGEntry(context, prodName, channel, gameName,
					handler);
			entry.startCharge(String
					.valueOf((int) (prodPrice * UserData.getInstant().getExchange())), prodPrice, prodId, smsNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 订单号不足16位时在左侧补0
	 */
	private String parseOrderId(String orderId) {
		// Prepends one "0" per missing character: "12345" (5 chars) gets 11 zeros and becomes
		// "0000000000012345". Ids of 16 or more characters come back unchanged, not cut. A null id
		// throws at length(), which pay catches.
		String order = orderId;
		if(orderId.length() < 16) {
			int padCount = 16 - orderId.length();
			for(int i = 0; i < padCount; i++) {
				order = "0" + order;
			}
			return order;
		}else {
			return order;
		}
	}
}
