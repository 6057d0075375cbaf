/*
 * Checks the user against a server before opening the PlayPlusRecharge screen. pay stores the
 * context and handler, then checkUser shows a progress dialog. On a background thread it reads
 * values from Tools.getExtra and copies them into the activity's intent. It then posts the user
 * data, the platform user id, the whole-unit money and the game id to the URL in reserve1, and
 * passes the response text to chargeHandlder. That handler, bound to the thread that creates the
 * shop, opens the recharge screen only for the response "success". In both cases it reports to the
 * caller's Handler with code 1.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.soco.ppr.PlayPlusRecharge;

public class JuLeGameShop extends PayShop {
	private Handler mHandler;
	private static final String TAG = "JuLeGameShop";
	/**
	 * Later cast to Activity in chargeHandlder and putIntoIntent, so the context given to pay must
	 * be an Activity.
	 */
	private Context mContext;
	  public JuLeGameShop()
	  {
	    Resource drawable = R.getResource("drawable");
	    Resource mString = R.getResource("string");
	    this.shopIcon = R.getResourceValue(drawable, "payment_jelegame");
	    this.shopNameId = R.getResourceValue(mString, "jelegame_name");
	  }

	  public boolean enterShop(Context context)
	  {
	    return true;
	  }

	  public boolean pay(Context context, int goodsId, String cardId, String password, Handler handler, int hanlerMsgID, int HanlerFailMsgID) {
		  if ((context != null) && (handler != null) && (goodsId >= 0)) {
			  mContext = context;
			  mHandler = handler;
			  checkUser(context, goodsId);
		  } else {
			  Log.e("JuLeGameShop", "handle is null or can not get uid");
		  }
		  return false;
	  }
	  
	  
	/**
	 * Any response other than "success" takes the failure branch, including the empty string that
	 * checkUser sends when it fails.
	 */
	private Handler chargeHandlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The check is an exact, case-sensitive match of the whole response text.
			if (((String) msg.obj).equals("success")) {
				Log.i("chargeHandlder", "即将进入聚乐游戏充值界面");

				PlayPlusRecharge.recharge((Activity) mContext);
				// This message is sent right after the recharge screen is requested, not after any
				// purchase completes.
				callBack("游戏币兑换成功", 1);

			} else {
				Log.i("chargeHandlder", "校验有误！");
				callBack("无法验证用户信息，请稍后再试", 1);
			}
		}
	};
	
	private void callBack(String message, int payResult) {
		if (mHandler != null && message != null) {
			Message m = new Message();
			m.arg1 = payResult;
			m.obj = message;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
	
	private void checkUser(final Context context,final int goodsId) {
		final ProgressDialog mDialog = new ProgressDialog(context);
		mDialog.setMessage("正在连接服务器...");
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread() {
			public void run() {
				try {
					// Any exception in this block, such as a null bundle or an out-of-range
					// goodsId, sends an empty string to chargeHandlder so its failure branch runs;
					// the dialog is still dismissed.
					Bundle bundle = Tools.getExtra();
					String  md5 = bundle.getString("MD5");
					Log.i(TAG, "MD5:" + (md5 != null ? "***" : null));
					String  entrancePkg = bundle.getString("PACKAGE");
					Log.i(TAG, "PACKAGE:"+entrancePkg);
					String  userid = bundle.getString("USER_ID");
					Log.i(TAG, "USER_ID:" + userid);
					String  gameid = bundle.getString("GAME_ID");
					Log.i(TAG, "GAME_ID:" + gameid);
					Goods good = goodsList.get(goodsId);
					Log.i(TAG, "goodsId:" + goodsId);
					// The cast truncates toward zero, so money 6.9 is sent as "6".
					int price = (int) good.getMoney();
					String money= String.valueOf(price);
					Log.i(TAG, "money:" + money);
					// Copies the extras into the current activity's intent; a failure there is
					// only printed and does not stop the check.
					putIntoIntent(bundle);
					Message msg = new Message();
					msg.setTarget(chargeHandlder);
					msg
							.obj = checkUserInfo(context, UserData.getInstant().getAppId(), UserData
							.getInstant().getInstId(), UserData.getInstant().getUid(),
							UserData.getInstant().getReserveArg(), userid, money, gameid, reserve1);
					msg.sendToTarget();

					mDialog.dismiss();
				} catch (Exception e) {
					Message msg = new Message();
					msg.setTarget(chargeHandlder);
					msg.obj = "";
					msg.sendToTarget();
					mDialog.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void putIntoIntent(Bundle bundle) {
		try {
			Intent i = null;
			i = ((Activity) mContext).getIntent();
			i.putExtras(bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the platform fields and the user data from UserData to url, waiting for the reply on
	 * checkUser's worker thread; any exception makes it return an empty string.
	 */
	private String checkUserInfo(Context context, String appId,
			String instantid, String userid, String reserve, String platUserId, String money, String gameid, String url) {
		String response = "";
		try {
			NetworkManager netPoster = new NetworkManager(context);
			netPoster.resetNetPost();
			netPoster.addUrlNameValuePair("appId", UserData.getInstant()
					.getAppId());
			netPoster.addUrlNameValuePair("instantid", UserData.getInstant()
					.getInstId());
			netPoster.addUrlNameValuePair("userid", UserData.getInstant()
					.getUid());
			netPoster.addUrlNameValuePair("reserve", UserData.getInstant()
					.getReserveArg());
			netPoster.addUrlNameValuePair("platUserId", platUserId);
			netPoster.addUrlNameValuePair("money", money);
			netPoster.addUrlNameValuePair("gameid", gameid);
			Log.i("checkUserInfo","url:"+url);
			response = netPoster.SendAndWaitResponse(url);
			Log.i("checkUserInfo","temp:"+response);

		} catch (Exception e) {
			e.printStackTrace();
			response = "";
		}
		return response;
	}
	
}
