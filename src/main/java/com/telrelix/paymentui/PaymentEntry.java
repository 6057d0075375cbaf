/*
 * Hosts the charge screen as an activity group. It reads the caller's ids from the intent and
 * loads shop configuration. A worker thread then posts the ids to the server and parses the
 * currency name, rate and order id. Results reach the main thread as MSG_RET_* messages on
 * mHandler, which either shows the tariff text and calls start() or finishes the activity. start()
 * embeds the single shop's order activity or the pay list in the container through
 * startSubActivity, and the back button and back key move between those pages.
 */
package com.telrelix.paymentui;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值主界面类
 *
 *
 */
public class PaymentEntry extends ActivityGroup {

  private static final String TAG = "PaymentEntry";
  private Resource layoutResource;
  /**
   * idResource is static because the static startSubActivity methods need it, so onCreate must set
   * it before any sub-activity starts.
   */
  private static Resource idResource;
  private Resource stringResource;
  /**
   * Also a fully qualified class name: startSubActivity loads it with Class.forName and uses it as
   * the local activity id.
   */
  public static final String ACTION_PAYLIST =
      "com.telrelix.paymentui.PaymentuiActivity";
  public static final int WINID_PAYLIST = -1;
  public static final int WINID_ALIPAY_ORDER = 0;
  public static final int WINID_SZF_ORDER = 1;
  public static final int WINID_CHECKOUT_ORDER = 3;
  public static final int WINID_TELRELIX_ORDER = 4;
  public static final int WINID_EGAME_SMS_ORDER = 5;
  public static final int WINID_EGAME_NET_ORDER = 6;

  /**
   * what codes posted to mHandler by the worker thread, by initData and by onCreate.
   */
  public static final int MSG_RET_INITDATE_OK = 1;
  public static final int MSG_RET_NETERROR = 2;
  public static final int MSG_RET_DATAERROR = 3;

  public static final int RESULT_FAIL = 0;
  public static final int RESULT_OK = 1;

  TextView textTips = null;
  Button btnBack = null;

  String uid = null;
  String appid = null;
  String instid = null;
  String reserve = null;
  /**
   * url and message are static, so each launch overwrites them from its extras.
   */
  private static String url = null;

  private static String message = null;
  /**
   * When true, shop config comes from purchaseData in the intent instead of the asset file.
   */
  boolean isPayService = false;
  String purchaseData = null;

  ProgressDialog mProgress = null;

  private static final String CFG_FILE_NAME = "joy_net_payment.chg";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      // Any failure anywhere in onCreate shows a toast and finishes the activity.
      layoutResource = R.getResource("layout");
      idResource = R.getResource("id");
      stringResource = R.getResource("string");

      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView, hence this order.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      setContentView(R.getResourceValue(layoutResource, "payment_index"));
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

      textTips =
          (TextView) findViewById(R.getResourceValue(idResource,
              "net_game_payment_tips"));
      btnBack =
          (Button) findViewById(R.getResourceValue(idResource,
              "net_game_payment_back"));
      btnBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          // With exactly one shop there is no pay list to return to, so back always closes the
          // screen.
          if (ShopManager.getInstant().getShopMap().size() == 1) {
            PaymentEntry.this.finish();
          } else {
            if (PaymentEntry.this.getLocalActivityManager().getCurrentId()
                .equals(PaymentEntry.ACTION_PAYLIST)) {
              PaymentEntry.this.finish();
            } else {

              // From a shop page, back replaces it with the pay list inside the container.
              PaymentEntry.startSubActivity(PaymentEntry.this,
                  PaymentEntry.ACTION_PAYLIST);
            }
          }
        }
      });

      Bundle data = getIntent().getExtras();
      if (data != null) {
        uid = data.getString("uid");
        appid = data.getString("appid");
        instid = data.getString("instid");
        reserve = data.getString("reserve");
        message = data.getString("message");
        isPayService = data.getBoolean("isPayService");
        url = data.getString("url");
      }

      if (isPayService) {
        // data is non-null here, because isPayService can only become true when the extras exist.
        purchaseData = data.getString("purchaseData");
      }

      Log.i(TAG, "uid = " + uid + "  appid = " + appid + " instid = " + instid
          + " reserve = " + reserve);

      // All three ids are required, but reserve may be null. A missing id posts MSG_RET_DATAERROR,
      // and the handler then finishes the activity.
      if (uid != null && appid != null && instid != null) {
        requestGoodsInfo();
      } else {
        textTips.setText(R.getResourceValue(stringResource, "err_userdata"));
        Message msg = new Message();
        msg.what = MSG_RET_DATAERROR;
        mHandler.sendMessage(msg);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.e(TAG, "进入充值界面失败");
      Toast.makeText(this, "进入充值界面失败,请稍后再试", Toast.LENGTH_LONG).show();
      this.finish();
    }

  }

  /**
   * Created with the activity on the main thread, so messages sent from the worker thread run
   * there and may update views.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case MSG_RET_INITDATE_OK:
        if (message != null) {
          textTips.setText(message);
        } else {
          // Example: currency name "gold" and exchange 10.0 show 每10gold需支付人民币1元. The rate is cast
          // to int, so 10.5 shows as 10.
          textTips.setText("充值产品："
              + UserData.getInstant().getCurrencyName() + "\n资费说明：\n  每"
              + (int) UserData.getInstant().getExchange()
              + UserData.getInstant().getCurrencyName() + "需支付人民币1元");
        }
        // start() runs only after the worker thread has filled UserData.
        start();
        break;
      case MSG_RET_NETERROR:
        textTips.setText(R.getResourceValue(stringResource, "err_net_retry"));
        // Both network and data errors close the screen, so a retry means launching it again.
        Tools.Toast(PaymentEntry.this, R.getResourceValue(stringResource, "err_net"));
        PaymentEntry.this.finish();
        break;
      case MSG_RET_DATAERROR:
        Log.e(TAG, "读取配置数据有误！");
        textTips.setText(R.getResourceValue(stringResource, "err_userdata"));
        Tools.Toast(PaymentEntry.this, R.getResourceValue(stringResource, "err_userdata"));
        PaymentEntry.this.finish();

        break;
      }
      super.handleMessage(msg);
    }
  };

  private void requestGoodsInfo() {
    // Loads the shop configuration synchronously before the network request so ShopManager is
    // ready when start() runs; without shops there is nothing to request.
    if (!initData()) {
      return;
    }
    // Shown on the main thread before the worker starts; the worker dismisses it through
    // closeProgress once the request ends.
    mProgress =
        Tools.showProgress(this, null, getResources().getString(R
            .getResourceValue(stringResource, "tipsinit")), true, false);
    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          String responseStr = null;
          try {
            // 正在连接服务端
            NetworkManager netPost = new NetworkManager(PaymentEntry.this);
            netPost.resetNetPost();
            netPost.addUrlNameValuePair("appId", appid);
            netPost.addUrlNameValuePair("instantid", instid);
            netPost.addUrlNameValuePair("userid", uid);
            netPost.addUrlNameValuePair("reserve", reserve);
            // With a null url nothing is sent, responseStr stays null and the result falls through
            // to MSG_RET_NETERROR.
            if (url != null) {
              Log.i(TAG, "向服务器发送请求");
              responseStr = netPost.SendAndWaitResponse(url);
            } else {
              Log.e(TAG, "url为空");
            }
          } catch (Exception ex) {
            ex.printStackTrace();
            Message message = new Message();
            message.what = MSG_RET_NETERROR;
            mHandler.sendMessage(message);
          }
          closeProgress();

          // Defaults to MSG_RET_NETERROR, so any path that gets no response reports a network
          // error.
          int result = MSG_RET_NETERROR;
          if (responseStr != null) {
            JSONObject resultJSON = null;
            String goldName = null;
            int goldRate = 0;
            String orderId = null;
            System.out.println(responseStr);
            // A missing gold_name, gold_rate or orderId makes getString or getInt throw
            // JSONException. The catch below reports that as MSG_RET_DATAERROR.
            resultJSON = new JSONObject(responseStr);
            goldName = resultJSON.getString("gold_name");
            goldRate = resultJSON.getInt("gold_rate");
            orderId = resultJSON.getString("orderId");

            Log.i(TAG, "goldName:" + goldName + ";goldRate:" + goldRate
                + ";orderId:" + orderId);

            // A gold_rate of 0 is rejected as bad data rather than stored.
            if (goldName != null && goldRate != 0 && orderId != null) {
              // Stores the buyer data that the MSG_RET_INITDATE_OK text reads back through
              // UserData.getInstant().
              UserData.initBuyerData(uid, appid, instid, reserve, goldName,
                  goldRate, 0, orderId);
              result = MSG_RET_INITDATE_OK;
            } else {
              result = MSG_RET_DATAERROR;
            }
          }

          // 处理返回结果
          Message message = new Message();
          message.what = result;
          mHandler.sendMessage(message);
        } catch (JSONException e) {
          e.printStackTrace();
          Message message = new Message();
          message.what = MSG_RET_DATAERROR;
          mHandler.sendMessage(message);

        }

      }
    }).start();

  }

  /**
   * Clears mProgress after dismissing, so a later call such as the one in onDestroy does nothing.
   * Dismiss errors are only printed.
   */
  void closeProgress() {
    try {
      if (mProgress != null) {
        mProgress.dismiss();
        mProgress = null;
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Id of the last requested sub-activity. It is set before launching, so it holds the id even
   * when the launch fails, and it is null until the first call.
   */
  static String curWinID = null;

  public static boolean startSubActivity(ActivityGroup activityGroup,
      String activityID) {
    boolean isStartOK = true;
    System.out.println(activityID);
    try {
      // activityID must be a fully qualified class name. An unknown class shows the
      // unsupported-method toast and returns false.
      Intent intent =
          new Intent(activityGroup, Class.forName(activityID));
      try {
        curWinID = activityID;

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        FrameLayout container =
            (FrameLayout) activityGroup.findViewById(R.getResourceValue(
                idResource, "net_game_payment_container"));
        // The container is emptied first, so it holds only the newly started activity's window.
        container.removeAllViews();
        Window window =
            activityGroup.getLocalActivityManager().startActivity(activityID,
                intent);
        container.addView(window.getDecorView());
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(activityGroup, "进入计费界面失败，请退出后重新尝试", Toast.LENGTH_LONG)
            .show();
        Log.e(TAG, "进入计费子界面失败");
        isStartOK = false;
      }

    } catch (ClassNotFoundException e) {
      Intent intent = new Intent(activityGroup, PaymentuiActivity.class);
      Toast.makeText(activityGroup, "您的客户端暂不支持该计费方式,请选择其他计费方式进行充值",
          Toast.LENGTH_LONG).show();
      e.printStackTrace();
      isStartOK = false;
    }

    return isStartOK;
  }

  /**
   * Works like the two-argument form but adds each extra string as info0, info1 and so on; datas
   * "a","b" give info0="a" and info1="b". Calls with no extras resolve to the fixed-arity
   * overload.
   */
  public static boolean startSubActivity(ActivityGroup activityGroup,
      String activityID, String... datas) {
    boolean isStartOK = true;
    System.out.println(activityID);
    try {
      Intent intent =
          new Intent(activityGroup, Class.forName(activityID));
      if (datas != null) {
        for (int i = 0; i < datas.length; i++) {
          intent.putExtra("info" + i, datas[i]);
        }
      }
      try {
        curWinID = activityID;

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        FrameLayout container =
            (FrameLayout) activityGroup.findViewById(R.getResourceValue(
                idResource, "net_game_payment_container"));
        container.removeAllViews();
        Window window =
            activityGroup.getLocalActivityManager().startActivity(activityID,
                intent);
        container.addView(window.getDecorView());
      } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(activityGroup, "进入计费界面失败，请退出后重新尝试", Toast.LENGTH_LONG)
            .show();
        Log.e(TAG, "进入计费子界面失败");
        isStartOK = false;
      }

    } catch (ClassNotFoundException e) {
      Intent intent = new Intent(activityGroup, PaymentuiActivity.class);
      Toast.makeText(activityGroup, "您的客户端暂不支持该计费方式,请选择其他计费方式进行充值",
          Toast.LENGTH_LONG).show();
      e.printStackTrace();
      isStartOK = false;
    }

    return isStartOK;
  }

  private void start() {
     // Zero shops also take the pay-list branch. With one shop, enterShop decides: true opens that
     // shop's order activity directly, false shows the pay list.
     if (ShopManager.getInstant().getShopMap().size() == 1) {
       Set<Integer> keySet = ShopManager.getInstant().getShopMap().keySet();
       Iterator<Integer> iterator = keySet.iterator();
       if (iterator.hasNext()) {
         Integer i = iterator.next();
         PayShop shop = ShopManager.getInstant().getShopMap().get(i);
         if (ShopManager.getInstant().enterShop(shop.getShopID(), this)) {
           PaymentEntry.startSubActivity(PaymentEntry.this,
               shop.getOrderName());
         } else {
           PaymentEntry.startSubActivity(PaymentEntry.this,
               ACTION_PAYLIST);
         }
       }
     } else {
       PaymentEntry.startSubActivity(PaymentEntry.this, ACTION_PAYLIST);
     }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = true;
    // Mirrors the back button. With one shop the key is handled normally. Otherwise back from a
    // shop page returns to the pay list and is consumed by returning true.
    if (ShopManager.getInstant().getShopMap().size() == 1) {
      ret = super.onKeyDown(keyCode, event);
    } else {
      if (keyCode == KeyEvent.KEYCODE_BACK) {

        if (!curWinID.equals(PaymentEntry.ACTION_PAYLIST)) {
          PaymentEntry.startSubActivity(PaymentEntry.this, PaymentEntry.ACTION_PAYLIST);
        } else {
          ret = super.onKeyDown(keyCode, event);
        }
      } else {
        ret = super.onKeyDown(keyCode, event);
      }
    }

    return ret;
  }

  @Override
  protected void onDestroy() {
    // UserData is cleared so a later launch starts without this session's buyer data, and the
    // dialog is closed along with the activity.
    UserData.getInstant().clearData();
    closeProgress();
    super.onDestroy();
  }

  /**
   * Loads config from the intent string for the pay service, or from the CFG_FILE_NAME asset
   * otherwise, then obtains the ShopManager instance. A failure posts MSG_RET_DATAERROR, which
   * closes the screen, and returns false.
   */
  private boolean initData() {
    try {
      if (isPayService) {
        PaymentConfig.getInstance().initData(purchaseData);
      } else {

        PaymentConfig.getInstance().initData(CFG_FILE_NAME, this);
      }
      ShopManager.getInstant();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      Message message = new Message();
      message.what = MSG_RET_DATAERROR;
      mHandler.sendMessage(message);
      return false;
    }

  }

  @Override
  protected void onStart() {

    // These lifecycle overrides only log before delegating to the superclass.
    Log.i(TAG, "onStart");
    super.onStart();
  }

  @Override
  protected void onRestart() {
    Log.i(TAG, "onRestart");
    super.onRestart();
  }

  @Override
  protected void onResume() {
    Log.i(TAG, "onResume");
    super.onResume();
  }
}
