/*
 * Runs a payment through the Wyx SDK in three chained asynchronous steps: it requests a token for
 * the item's converted price, registers the returned order, then builds a payment URL and opens
 * the SDK's payment web view. pay starts a worker thread with its own Looper that shows a progress
 * dialog and calls doCharge. Each SDK listener starts the next step, and the last one posts to
 * chargeHandle. The fields amount, goods, url, context and progressDialog carry state between
 * these callbacks, so only one payment can be in flight at a time.
 */
package com.telrelix.payshop;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.weibo.net.DialogError;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weiyouxi.android.sdk.Wyx;
import com.weiyouxi.android.sdk.util.WyxAsyncRunner;
import com.weiyouxi.android.sdk.util.WyxUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WYXShop extends PayShop
{
	private static final String TAG="";
	private Handler mHandler;
	private Context context;
	private ProgressDialog progressDialog;
	private String amount;
	private String goods;
	private String url;
	public WYXShop()
	{
		Resource drawable=R.getResource("drawable");
		Resource string=R.getResource("string");
		shopIcon=R.getResourceValue(drawable, "payment_wyx");
		shopNameId=R.getResourceValue(string, "wyx_name");
	}
	@Override
	public boolean enterShop(Context context)
	{
		return true;
	}
	@Override
	public boolean pay(Context context, final int goodsid, String cardID,
			String cardPassword, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID)
	{
		// mHandler has not been set by this call yet, so arg1 1 goes to the handler kept from an
		// earlier call, or to nobody on the first call.
		if(context==null||goodsid<0||handler==null)
		{
			callBack("", 1);
			return false;
		}
		try
		{
			this.context=context;
			mHandler=handler;
			new Thread()
			{
				public void run() 
				{
					// Looper.prepare gives this worker thread a message queue, which Android needs
					// before a dialog can be created here; Looper.loop below keeps the thread
					// serving that queue after doCharge returns.
					Looper.prepare();
					progressDialog=new ProgressDialog(context);
					progressDialog.setMessage("\u6b63\u5728\u5904\u7406\uff0c\u8bf7\u7a0d\u540e");
					progressDialog.setCancelable(false);
					progressDialog.show();
					doCharge(goodsid);
					
					Looper.loop();
				};
			}.start();
		} catch (Exception e)
		{
			dismissDialog();
			e.printStackTrace();
			callBack("", 0);
		}
		return false;
	}
	private void doCharge(int goodsid)
	{
		try
		{
			Goods goodItem=goodsList.get(goodsid);
			// The price is converted with the user's exchange rate, and the cast truncates: money
			// 0.99 at exchange 10 gives 9.9, which is sent as 9.
			long amountring = (long) (goodItem.getMoney()*UserData.getInstant().getExchange());
			String goodsnunit=UserData.getInstant().getCurrencyName();
			amount = amountring+"";
			goods=goodsnunit;
			Wyx.getInstance().getToken(amountring, goodsnunit, getTokenListener );
		} catch (Exception e) 
		{
			dismissDialog();
			e.printStackTrace();
			callBack("", 0);
		}
		
	}
	/**
	 * The token response must parse as JSON holding order_uid and token, or the catch reports arg1
	 * 0; the order id comes from the SDK singleton, not from the response.
	 */
	private WyxAsyncRunner.ResponseListener getTokenListener = new WyxAsyncRunner.ResponseListener()
	{

		@Override
		public void onFail(Exception e)
		{
			e.printStackTrace();
			dismissDialog();
			callBack("", 0);
		}

		@Override
		public void onComplete(String response)
		{
			try
			{
				Log.i(TAG, response+"");
				// 2\. 传递response给函数注册该订单
				JSONObject json = WyxUtil.parseToJSON(response);
				final String order_id = Wyx.getInstance().getOrderId();
				Log.i(TAG, "orderid:"+order_id);
				String order_uid = json.getString("order_uid");
				String token = json.getString("token");
				// On failure this listener only logs and closes the dialog, so the caller's
				// handler gets no message.
				WyxAsyncRunner.ResponseListener registerListener = new WyxAsyncRunner.ResponseListener()
				{

					@Override
					public void onFail(Exception e)
					{
						Log.e(TAG, "registerOrder failed");
						e.printStackTrace();
						dismissDialog();
					}

					@Override
					public void onComplete(String response1)
					{
						System.out.println(response1);
						// 3\. 拼接支付页面的URL，交给chargeHandle打开
						Bundle params = new Bundle();
						try
						{
							params.putString("order_id", order_id);
							params.putString("order_uid", json.getString("order_uid"));
							params.putString("token", json.getString("token"));
							params.putString("desc", goods);
							params.putString("source", Wyx.getInstance().getAppKey());
							params.putString("amount", amount+"");
							params.putString("", reserve2);
							params.putString("",UserData.getInstant().getOrderId());
							Log.i(TAG, ""+url);
							// url is reserve1 followed by the URL-encoded params; it is kept in a
							// field because startCharge reads it later, from another callback.
							url = reserve1 + "?" + WyxUtil.encodeUrl(params);
							Log.i(TAG, "send to handle");
							// An empty message is enough, since chargeHandle only calls
							// startCharge, on the Looper it is bound to rather than on this
							// callback's thread.
							Message msg=new Message();
							msg.setTarget(chargeHandle);
							msg.sendToTarget();
							
						} catch (JSONException e)
						{
							dismissDialog();
							e.printStackTrace();
							callBack("", 0);
						}
					}
				};
				Wyx.getInstance().registerOrder(order_id, order_uid, token, 1, "", registerListener );
			} catch (Exception e)
			{
				dismissDialog();
				e.printStackTrace();
				callBack("", 0);
			}
		}
		
	};
	
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * WYXShop, and startCharge runs there.
	 */
	private Handler chargeHandle=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			startCharge();
		}
	};
	/**
	 * Returns a thread, without starting it, that does what startCharge does under its own Looper
	 * and reports arg1 0 with a message if opening the page throws.
	 */
	private Thread getPayThread()
	{
		return new Thread()
		{
			public void run() 
			{
				try
				{
					Looper.prepare();
					Wyx.getInstance().openPaymentWebView(url,
																new WeiboDialogListener()
																{
							@Override
							public void onWeiboException(
									WeiboException arg0)
							{
								dismissDialog();
							}
							@Override
							public void onError(DialogError arg0)
							{
								Log.i(TAG, "openError");
								dismissDialog();
							}
							@Override
							public void onComplete(Bundle arg0)
							{
								Log.i(TAG, "openComplete");
								dismissDialog();
							}
							@Override
							public void onCancel()
							{
								dismissDialog();
							}
					});
					dismissDialog();
					callBack("", 2);
					Looper.loop();
				} catch (Exception e)
				{
					dismissDialog();
					e.printStackTrace();
					callBack("\u65e0\u6cd5\u8bbf\u95ee\u652f\u4ed8\u9875\u9762\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", 0);
				}
			};
		};
	}
	/**
	 * The dialog is dismissed and arg1 2 is reported as soon as openPaymentWebView returns;
	 * whatever the page's outcome, the listener callbacks only dismiss the dialog again.
	 */
	private void startCharge()
	{
		Wyx.getInstance().openPaymentWebView(url,
				new WeiboDialogListener()
				{
			@Override
			public void onWeiboException(
					WeiboException arg0)
			{
				dismissDialog();
			}
			@Override
			public void onError(DialogError arg0)
			{
				Log.i(TAG, "openError");
				dismissDialog();
			}
			@Override
			public void onComplete(Bundle arg0)
			{
				Log.i(TAG, "openComplete");
				dismissDialog();
			}
			@Override
			public void onCancel()
			{
				dismissDialog();
			}
		});
		dismissDialog();
		callBack("", 2);
	}
	private void dismissDialog()
	{
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
	}
	private void callBack(String msg,int arg1)
	{
		// Nothing is sent while no handler is stored or when msg is null; the handler receives the
		// result code as arg1 and msg as obj.
		if(mHandler!=null&&msg!=null)
		{
			Message message=new Message();
			message.arg1=arg1;
			message.obj=msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}
}
