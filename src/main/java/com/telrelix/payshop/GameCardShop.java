/*
 * Submits a game card number and password to the server at reserve1 on a background thread and
 * reports the server's message to the caller's Handler. pay stores the handler, logs the order
 * with the password masked, sends the request and parses the JSON reply. Every outcome, including
 * network and parse failures, posts one message with arg1 0. typeId is a second index into
 * goodsList that selects the card type sent as "type".
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class GameCardShop extends PayShop {
	private Handler mHandler;

	public GameCardShop() {
		Resource rid = R.getResource("drawable");
		Resource ridString = R.getResource("string");
		shopIcon = R.getResourceValue(rid, "payment_gamecard");
		shopNameId = R.getResourceValue(ridString, "gamecard_name");
	}

	@Override
	public boolean enterShop(Context mContext) {
		return true;
	}

	@Override
	public boolean pay(final Context context, final int goodId,
			final String cardId, final String password, Handler mHandler,
			final int typeId, int HanlerFailMsgID) {
		this.mHandler = mHandler;

		Log.i("GameCardShop", "---------pay info--------");
		Log.i("GameCardShop", "money==>" + goodsList.get(goodId).getMoney());
		Log.i("GameCardShop", "type==>" + goodsList.get(typeId).getDesc()
				+ ":" + goodsList.get(typeId).getChargePt());
		Log.i("GameCardShop", "cardId==>" + cardId);
		Log.i("GameCardShop", "password==>******");
		new Thread() {
			@Override
			public void run() {
				try {
					NetworkManager networkPost = new NetworkManager(context);
					networkPost.resetNetPost();
					networkPost.addUrlNameValuePair("appId", UserData
							.getInstant().getAppId());
					networkPost.addUrlNameValuePair("instantid", UserData
							.getInstant().getInstId());
					networkPost.addUrlNameValuePair("userid", UserData
							.getInstant().getUid());
					networkPost.addUrlNameValuePair("reserve", UserData
							.getInstant().getReserveArg());
					networkPost.addUrlNameValuePair("money",
							new DecimalFormat("##0.00").format(goodsList.get(
									goodId).getMoney()));
					networkPost.addUrlNameValuePair("type",
							goodsList.get(typeId).getDesc());
					networkPost.addUrlNameValuePair("cardId", cardId);
					networkPost.addUrlNameValuePair("password", password);
					// 接收回复
					String respData = networkPost.SendAndWaitResponse(reserve1);
					try {
						System.out.println(respData);
						JSONObject resultJson = new JSONObject(respData);
						// A status of 1 appends the orderid field to msg; any other status sends
						// msg alone. A missing field throws and falls to the inner catch.
						if (resultJson.getInt("status") != 1) {
							callBack(resultJson.getString("msg"), 0);
						} else {
							callBack(resultJson.getString("msg") + ",本次交易的订单号为:"
									+ resultJson.getString("orderid"), 0);
						}
					} catch (Exception e) {
						// The inner catch covers replies that are not the expected JSON; the outer
						// catch covers failures of the request itself.
						callBack("无法获得订单提交结果，请检查您的网络", 0);
						e.printStackTrace();
					}
				} catch (Exception e) {
					callBack("提交失败，请检查您的网络", 0);
					e.printStackTrace();
				}

			}

		}.start();
		// Returns true as soon as the thread starts; the result arrives only through the handler.
		return true;
	}

	private void callBack(String data, int result) {
		if (mHandler == null || data == null) {
			return;
		}
		Message m = new Message();
		m.arg1 = result;
		m.obj = data;
		m.setTarget(mHandler);
		m.sendToTarget();
	}

}
