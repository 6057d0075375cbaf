/*
 * Supports the SMS payment. sendSMS sends the order text and routes its sent status to a
 * SendReceiver, and putIntoCart records each successful send in the "joy_cart" SharedPreferences.
 * isBought uses that record plus the SMS inbox to decide whether to warn about a repeat purchase.
 * All three key their data on characters 20 to 31 of goodID, so goodID needs at least 32
 * characters; putIntoCart also reads from index 54.
 */
package com.telrelix.paytype.cmgpaylib;

import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * 中国移动短信支付相关的Helper<br/>
 * 主要用来判断是否需要提醒重复购买
 * 
 */
public class CMGHelper {
	final static String PREFERENCE_NAME = "joy_cart";
	
	/**
	 * 判断是否需要提醒用户重复购买<br/>
	 * 五分钟内购买过该商品且未收到短信回执时返回true
	 */
	static boolean isBought(Context context, String goodID, String number) {

		String commitData = goodID.substring(20, 32);

		long commit_time = getTime(context, commitData);
		// 首先获取该商品最近一次购买时间 方便后面查询回执短信
		if (commit_time == -1) { // 从未购买过
			Log.i("isBought", "从未购买过该商品，无需提醒");
			return false;
		}

		// 比对时间 若已超过五分钟 无需提醒
		if (System.currentTimeMillis() - commit_time > OVER_TIME) {

			Log.i("isBought", "五分钟内未购买该商品，无需提醒");
			
			return false;
		}

		// 查询购买时间之后的回执短信，未找到该商品的回执则需要提醒
		return getSMS(context, commitData, number);

	}

	/**
	 * 发送短信
	 */
	static void sendSMS(Context context, SendReceiver receiver, String content,
			String number) {
		IntentFilter filter = new IntentFilter();

		// The same action string is used for the filter and the sent PendingIntent, so the
		// receiver registered here gets the sent-status broadcast for this message.
		String action = "com.telrelix.Order";

		filter.addAction(action);

		// SendReceiver unregisters itself from the Context it is called with after its first
		// broadcast.
		context.registerReceiver(receiver, filter);

		SmsManager smsManager = SmsManager.getDefault();

		Intent intent = new Intent(action);

		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		
		Log.i("SendSMS", "msg:" + content);
		
		// 发送短信
		smsManager.sendTextMessage(number, null, content, pi, null);

	}

	/**
	 * 放入本地商品列表
	 */
	static void putIntoCart(Context context, String goodID, String goodName) {
		try {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			String commitData = goodID.substring(20, 32);
			String cpParam = goodID.substring(54);
			Log.i("putIntoCart","清除该商品之前的购买信息，添加新信息");
			// Keys for one item: commitData holds the send time in ms, commitData+"name" the
			// display name, and commitData+"cp" the rest of goodID from index 54.
			editor.remove(commitData);
			editor.remove(commitData + "name");
			editor.remove(commitData + "cp");
			editor.putLong(commitData, System.currentTimeMillis());
			editor.putString(commitData + "name", goodName);
			editor.putString(commitData + "cp", cpParam);
			Log.i("Cart", goodName + "已加入购物车，ID为:" + commitData + ";cpParam:"
					+ cpParam);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取本地记录的该商品购买时间，无记录时返回-1
	 */
	private static long getTime(Context context, String id) {
		// If reading preferences throws, 0 is returned instead of -1, which isBought then treats
		// as outside the five-minute window.
		long time = 0;
		try {
			SharedPreferences pref = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_APPEND);

			time = pref.getLong(id, -1);
			Log.i(id, "commit_time:" + time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 收到短信则无需提示
	 */
	private static boolean getSMS(Context context, String commitData,
			String number) {
		ContentProviderClient cpc = null;

		try {
			Uri uri = Uri.parse("content://sms/inbox");
			cpc = context.getContentResolver().acquireContentProviderClient(
					uri);

			// Selects inbox messages newer than the recorded send time, sent from number either in
			// full or without its first three characters.
			Cursor cursor = cpc.query(
					uri,
					null,
					"date>? " + "and (address=? or address=?)",
					new String[] { String.valueOf(getTime(context, commitData)),
							number, number.substring(3) }, null);

			boolean need = true;

			while (cursor.moveToNext()) {
				Log.i("getSMS", "找到一条系统短信");
				int index = cursor.getColumnIndex("body");
				// 获取短信body
				String body = cursor.getString(index);

				// 若短信中包含本条消息，则状态置false
				if (body.contains(commitData)) {

					Log.i("getSMS", "已收到短信回执，无需提醒");

					need = false;
					break;
				}

			}

			if (need) {

				Log.i("getSMS", "未收到短信回执，需要提醒");

			}

			return need;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cpc != null) {

				// 释放资源
				cpc.release();

				cpc = null;

			}
		}

		// Any exception, including one from a null cursor or body, ends here and returns false, so
		// no reminder is shown.
		return false;

	}

	final static long OVER_TIME = 300000;

}
