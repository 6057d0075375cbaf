/*
 * Verifies the platform user with a server and, if the server accepts, opens the PlayPlusRecharge
 * screen. pay stores the context and handler and calls checkUser. On a background thread,
 * checkUser reads the platform extras, copies them into the current Activity's Intent, and posts
 * the server's reply to chargeHandlder while a non-cancelable dialog shows. Only a reply of
 * exactly "success" opens the recharge screen. Any other reply posts an error to the caller's
 * handler.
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

public class GameBarShop extends PayShop {
	private static final String TAG = "GameBarShop";
	private Handler mHandler;
	private Context mContext;

	public GameBarShop() {
		Resource rid = R.getResource("drawable");
		Resource ridString = R.getResource("string");
		shopIcon = R.getResourceValue(rid, "payment_gamebar");
		shopNameId = R.getResourceValue(ridString, "gamebar_name");
	}

	@Override
	public boolean enterShop(Context mContext) {
		return true;
	}

	@Override
	public boolean pay(Context mContext, int goodId, String cardId,
			String password, Handler mHandler, int hanlerMsgID,
			int HanlerFailMsgID) {

		if (mContext == null || mHandler == null) {
			Log.e(TAG, "handle is null or can not get uid");
			return false;
		}
		this.mContext = mContext;
		this.mHandler = mHandler;
		checkUser(mContext);
		// Returns false as soon as the check starts; the outcome arrives later through
		// chargeHandlder.
		return false;
	}

	// 平台充值的界面回调
	private Handler chargeHandlder = new Handler() {
		// Created with the no-argument Handler constructor, so it handles messages on the Looper
		// of the thread that built this shop, not on the worker thread.
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj.equals("success")) {
				Log.i("chargeHandlder", "即将进入游戏吧充值界面");
				PlayPlusRecharge.recharge((Activity) mContext);
			} else {
				Log.i("chargeHandlder", "校验有误！");
				callBack("无法验证用户信息，请稍后再试", 1);
			}
		}
	};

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

	// 检查游戏吧用户

	private void checkUser(final Context mContext) {

		// 请求用户信息

		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在连接服务器...");
		dialog.setCancelable(false);
		dialog.show();
		new Thread() {
			@Override
			public void run() {

				try {
					// 把平台用户和游戏用户的关系建立 begin
					// 得到平台传过来的参数，即发送给平台的参数
					Bundle myExtra = Tools.getExtra();
					String platUserId = myExtra.getString("USER_ID");
					Log.i(TAG, "USER_ID:" + platUserId);
					// 用户名
					String username = myExtra.getString("USER_NAME");
					Log.i(TAG, "USER_NAME:" + username);
					// 游戏标识
					String gameid = myExtra.getString("GAME_ID");
					Log.i(TAG, "GAME_ID:" + gameid);
					// 将参数放入当前Activity的Intent中
					putIntoIntent(myExtra);
					// end
					Message msgs = new Message();
					// Targets chargeHandlder so that either the server reply or the empty string
					// from the catch below reaches the same decision in handleMessage.
					msgs.setTarget(chargeHandlder);
					

					// 请求服务器校验用户
					String MyUserInfoResponse = checkUserInfo(mContext,
							UserData.getInstant().getAppId(),
							UserData.getInstant().getInstId(),
							UserData.getInstant().getUid(),
							UserData.getInstant().getReserveArg(), platUserId,
							username, gameid, reserve1);
					// checkUserInfo returns "" when its request throws, which chargeHandlder
					// treats as a failure.
					msgs.obj = MyUserInfoResponse;
					msgs.sendToTarget();

					// The dialog is dismissed on both paths, after the message is posted.
					dialog.dismiss();

				} catch (Exception e) {
					Message msgs = new Message();
					msgs.setTarget(chargeHandlder);
					msgs.obj = "";
					msgs.sendToTarget();
					dialog.dismiss();
					e.printStackTrace();
				}

			}

		}.start();
	}

	// 放入Intent中
	private void putIntoIntent(Bundle myExtra) {
		try {
			Intent mIntent = ((Activity) mContext).getIntent();
			mIntent.putExtras(myExtra);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 校验用户
	private String checkUserInfo(Context mContext, String appId,
			String instId, String uid, String reserveArg,
			String platUserId, String username, String gameid, String url) {
		String _return = "";
		try {
			// The POST takes the app, instance, user and reserve values from UserData, adds the
			// three platform values, and sends to url, which checkUser passes as reserve1.
			NetworkManager networkPost = new NetworkManager(mContext);
			// 重置参数
			networkPost.resetNetPost();
			// 添加参数
			networkPost.addUrlNameValuePair("appId",
					UserData.getInstant().getAppId());
			networkPost.addUrlNameValuePair("instantid",
					UserData.getInstant().getInstId());
			networkPost.addUrlNameValuePair("userid",
					UserData.getInstant().getUid());
			networkPost.addUrlNameValuePair("reserve",
					UserData.getInstant().getReserveArg());
			networkPost.addUrlNameValuePair("platUserId", platUserId);
			networkPost.addUrlNameValuePair("username", username);
			networkPost.addUrlNameValuePair("gameid", gameid);

			_return = networkPost.SendAndWaitResponse(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _return;
	}
}
