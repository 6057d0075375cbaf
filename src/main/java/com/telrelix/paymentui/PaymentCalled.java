/*
 * Starts a payment in one of two ways: by opening the PaymentEntry screen, or by charging directly
 * through PaymentNoUI. Settings in the url.chg asset decide which. isNeedUI parses that asset and,
 * as a side effect, stores the server url and an optional message in static fields that both paths
 * pass on, so it must run before those fields are read. startPayCMG skips that check, reads its
 * own cmg_url from the same asset and sets item details before charging. The setTestURL overloads
 * only change the server root kept in PayConstant.
 */
package com.telrelix.paymentui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.telrelix.paymentnoui.PaymentNoUI;
import com.telrelix.payshop.PayConstant;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用入口,采用该入口，既可以进入充值界面，也可以不进入充值界面
 *
 *
 */
public class PaymentCalled {
  public static String TAG = "PaymentCalled";
  /**
   * Filled by isNeedUI from now_use_url or by startPayCMG from cmg_url. When a read fails it keeps
   * its previous value, so it can still be null.
   */
  private static String url = null;
  private static String message = null;
  private static Handler mHandler = null;

  /**
   * 进入充值的主页
   * 
   * @param uid 用户Uid
   * @param appid 游戏App编号
   * @param instid 游戏实例编号
   * @param reserveArg 保留参数
   */
  public static void startPayIndex(final Context context, final String uid,
      final String appid, final String instid, final String reserveArg) {
    // isNeedUI is called first because it refreshes url and message, and both branches forward
    // them.
    if (isNeedUI(context)) {
      Intent intent = new Intent(context, PaymentEntry.class);
      intent.putExtra("url", url);
      intent.putExtra("message", message);
      intent.putExtra("uid", uid);
      intent.putExtra("appid", appid);
      intent.putExtra("instid", instid);
      intent.putExtra("reserve", reserveArg);
      context.startActivity(intent);
    } else {
      ((Activity) context).runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // In this branch context must be an Activity, since it is cast both to post to the UI
          // thread and to obtain the PaymentNoUI instance.
          PaymentNoUI.getInstance((Activity) context).startCharge(appid,
              instid, uid, reserveArg, url, message);
        }
      });
    }
  }

  public static void startPayCMG(final Activity context, final String uid,
      final String appid, final String instid, final String reserveArg,
      final String cpName, final String gameName, final String itemId,
      final String ItemName, final String itemNum, final float price) {
    context.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // Reads the whole asset as JSON, using available() as its length. On an IO or JSON error
          // url keeps its old value and the charge below still runs.
          InputStream url_in = context.getAssets().open("url.chg");
          int length = url_in.available();
          byte[] buffer = new byte[length];
          url_in.read(buffer);
          String url_json = new String(buffer);
          JSONObject jobj = new JSONObject(url_json);
          url = jobj.getString("cmg_url");
          Log.e("url", "url已获得");
        } catch (IOException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        PaymentNoUI.setPayString(ItemName, cpName, gameName, itemNum, price);
        // message is whatever the last isNeedUI call left, which may be null.
        PaymentNoUI.getInstance(context).startCharge1(appid, instid,
            uid, reserveArg, url, message,itemId);
      }
    });

  }

  /**
   * 设置测试URL
   * 
   * @param url 0或1对应不同的测试URL，其他值不做修改
   */
  public static void setTestURL(int url) {
    switch (url) {
    case 0:
      PayConstant.changeRoot("http://test.payment.example/");
      break;
    case 1:
      PayConstant.changeRoot("http://netgame.payment.example:8080/");
      break;
    }
  }

  /**
   * 设置指定的测试URL
   */
  public static void setTestURL(String url) {
    // The string is passed through unchanged, with no check on its form.
    PayConstant.changeRoot(url);
  }

  /**
   * 判断是否需要调用充值界面
   */
  private static boolean isNeedUI(Context context) {
    // Defaults to showing the UI, so a missing asset, bad JSON or a missing now_use_url all end
    // with true.
    boolean isNeedUI = true;

    try {
      InputStream conf = context.getAssets().open("url.chg");
      int size = conf.available();
      byte[] buf = new byte[size];
      conf.read(buf);
      String content = new String(buf);
      JSONObject jsonObject = new JSONObject(content);
      try {
        // A missing is_need_ui key is caught here, so url and message are still read.
        isNeedUI = jsonObject.getBoolean("is_need_ui");
      } catch (Exception e) {
        e.printStackTrace();
      }
      // getString throws when now_use_url is absent. That jumps to the outer catch and leaves
      // message with its previous value.
      url = jsonObject.getString("now_use_url");
      try {
        // message is optional: an absent key resets it to null rather than keeping an older value.
        message = jsonObject.getString("message");
      } catch (Exception e) {
        message = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      isNeedUI = true;
    }
    return isNeedUI;
  }
}
