/*
 * Submits a MyCard in-game card, given as card id and password, together with the user's ids to
 * the server address in reserve1 on a background thread. It relays the server's reply text to the
 * caller's Handler. Every outcome, including parse and network failures, is reported with result
 * 0, so the caller can tell them apart only by the text.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

import org.json.JSONObject;

public class MyCardInGameShop extends PayShop {

    /**
     * Kept from pay so that callBack, run on the worker thread, can post to it.
     */
    private Handler mHandler;

    public MyCardInGameShop() {
        Resource drawable_res = R.getResource("drawable");
        Resource string_res = R.getResource("string");
        shopIcon = R.getResourceValue(drawable_res, "payment_mycard");
        shopNameId = R.getResourceValue(string_res, "mycard_name");
    }

    @Override
    public boolean enterShop(Context context) {
        return true;
    }

    @Override
    public boolean pay(final Context context,  final int goodsId, final String cardId, final String password, Handler handler, int handlerMsgID,
            int handlerFailMsgID) {
        mHandler = handler;
        Log.i("GameCardShop", "---------pay info--------");
        Log.i("GameCardShop", "cardId==>" + cardId);
        // the card password is not written to the log
        Log.i("GameCardShop", "password==>" + (password == null ? null : "******"));
        // The blocking post runs off the calling thread; callBack can be used from here because
        // sendToTarget queues the Message on the handler's own looper.
        new Thread() {
            public void run() {
                try {

                    NetworkManager reqPostPayOrder = new NetworkManager(context);
                    reqPostPayOrder.resetNetPost();
                    reqPostPayOrder.addUrlNameValuePair("appId", UserData.getInstant().getAppId());
                    reqPostPayOrder.addUrlNameValuePair("instantid", UserData.getInstant().getInstId());
                    reqPostPayOrder.addUrlNameValuePair("userid", UserData.getInstant().getUid());
                    reqPostPayOrder.addUrlNameValuePair("reserve", UserData.getInstant().getReserveArg());
                    reqPostPayOrder.addUrlNameValuePair("cardId", cardId);
                    reqPostPayOrder.addUrlNameValuePair("password", password);

                    String stringOrderResult = reqPostPayOrder.SendAndWaitResponse(reserve1);

                    try {
                        System.out.println(stringOrderResult);
                        // JSON将Json的字符串转换为json类的对象
                        final JSONObject jsonOrderResult = new JSONObject(stringOrderResult);
                        // Only the reply's msg field is forwarded; no status is read, so success
                        // and failure both arrive as result 0.
                        callBack(jsonOrderResult.getString("msg"), 0);
                    } catch (Exception e) {
                        // The request went through, but the reply could not be parsed or had no
                        // msg; the outer catch covers a failure to send.
                        callBack("無法獲得訂單提交結果，請檢查您的網絡", 0);
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    callBack("提交訂單失敗，請檢查您的網絡", 0);
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }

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
