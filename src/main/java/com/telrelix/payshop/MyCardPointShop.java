/*
 * Starts a MyCard point payment. pay shows a progress dialog, and a background thread posts the
 * user's ids and the item price to the address in reserve1 and then parses the JSON reply.
 * payHandler, bound to the looper of the thread that built this shop, closes the dialog. It then
 * either opens MyCardPayActivity with the returned url or passes the error text to the caller's
 * Handler with result 1. On success the reply's backurl, like the caller's handler, is handed to
 * MyCardHelper through static setters.
 */
package com.telrelix.payshop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.mycardpointlib.MyCardHelper;
import com.telrelix.paytype.mycardpointlib.MyCardPayActivity;

import org.json.JSONObject;

public class MyCardPointShop extends PayShop {
    private static final String TAG      = "MyCardPointShop";
    /**
     * Created and shown in pay and dismissed only by payHandler, so each pay must end with one
     * payHandler message.
     */
    private ProgressDialog      progressDialog;
    /**
     * Stored for payHandler, which starts the pay activity from it after the thread finishes.
     */
    private Context             mContext;
    private Handler             mHandler;

    public MyCardPointShop() {
        Resource drawable_res = R.getResource("drawable");
        Resource string_res = R.getResource("string");
        shopIcon = R.getResourceValue(drawable_res, "payment_mycard");
        shopNameId = R.getResourceValue(string_res, "mycardpoint_name");
       
    }

    @Override
    public boolean enterShop(Context context) {
        return true;
    }

    @Override
    public boolean pay(final Context context, final int goodsId, String cardId, String password, Handler handler, int hanlerMsgID,
            int HanlerFailMsgID) {
        getGoods(goodsId);
        mHandler = handler;
        mContext = context;
        MyCardHelper.setmHandler(handler);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("正在獲取授權碼，請稍後...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The request carries only the ids, the reserve argument and the price; the card id and
        // password parameters are not sent.
        new Thread() {
            public void run() {
                try {
                    NetworkManager requestGetUserInfo = new NetworkManager(context);
                    requestGetUserInfo.resetNetPost();
                    requestGetUserInfo.addUrlNameValuePair("appId", UserData.getInstant().getAppId());
                    Log.i(TAG, "appId ==> " + UserData.getInstant().getAppId());
                    requestGetUserInfo.addUrlNameValuePair("instantid", UserData.getInstant().getInstId());
                    Log.i(TAG, "instantid ==> " + UserData.getInstant().getInstId());
                    requestGetUserInfo.addUrlNameValuePair("userid", UserData.getInstant().getUid());
                    Log.i(TAG, "userid ==> " + UserData.getInstant().getUid());
                    requestGetUserInfo.addUrlNameValuePair("reserve", UserData.getInstant().getReserveArg());
                    Log.i(TAG, "reserve ==> " + UserData.getInstant().getReserveArg());
                    // The price is cast to int before being sent as text, so any fraction in it is
                    // dropped.
                    requestGetUserInfo.addUrlNameValuePair("money", "" + (int) goodsList.get(goodsId).getMoney());
                    Log.i(TAG, "money ==> " + (int) goodsList.get(goodsId).getMoney());
                    Log.i(TAG, "url ==> " + reserve1);

                    // Blocks on the post to reserve1; an error thrown here goes to the outer
                    // catch, which sends the same network text as a bad reply.
                    String userInfo = requestGetUserInfo.SendAndWaitResponse(reserve1);
                    try {
                        Log.i(TAG, "resp ==> " + userInfo);
                        // JSON将Json的字符串转换为json类的对象
                        final JSONObject jsonResult = new JSONObject(userInfo);
                        // status 1 is the only success; any other value sends the server's msg as
                        // a failure.
                        if (jsonResult.getInt("status") == 1) {
                            Message message = new Message();
                            message.arg1 = 1;
                            message.obj = jsonResult.getString("url");
                            // backurl must be present as well as url; if either is missing,
                            // getString throws and the inner catch reports a network failure
                            // instead of opening the page.
                            MyCardHelper.setBack_url(jsonResult.getString("backurl"));
                            payHandler.sendMessage(message);

                        } else {
                            Message message = new Message();
                            message.arg1 = 0;
                            message.obj = jsonResult.getString("msg");
                            payHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        Message message = new Message();
                        message.arg1 = 0;
                        message.obj = "無法獲得授权码，請檢查您的網絡";
                        payHandler.sendMessage(message);
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    Message message = new Message();
                    message.arg1 = 0;
                    message.obj = "無法獲得授权码，請檢查您的網絡";
                    payHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }.start();
        return false;
    }

    /**
     * Created with the no-argument constructor during field setup, so messages from the worker
     * thread are handled on the looper of the thread that constructed this shop.
     */
    private Handler payHandler = new Handler() {
                                   public void handleMessage(android.os.Message msg) {
                                       closeProgress();
                                       switch (msg.arg1) {
                                           case 1:
                                               Intent i = new Intent(mContext,MyCardPayActivity.class);
                                               i.putExtra("url", msg.obj.toString());
                                               mContext.startActivity(i);
                                               break;
                                           default:
                                               // Failures, whether from the server's msg or from
                                               // the catches, reach the caller with arg1 1.
                                               callBack(msg.obj.toString(), 1);
                                               break;
                                       }
                                       super.handleMessage(msg);
                                   }
                               };


    private void closeProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Posts to the caller's handler from the payHandler thread; the message is dropped if no
     * handler is stored or msg is null.
     */
    private void callBack(String msg, int result) {
        if (mHandler == null || msg == null)
            return;
        Message message = new Message();
        message.arg1 = result;
        message.obj = msg;
        message.setTarget(mHandler);
        message.sendToTarget();
    }
}
