/*
 * Pays for an item in WaBi through the WaCommplatform SDK and turns the SDK's result codes into
 * arg1 values for the caller's handler: 1 for codes 0 and -18003, 0 for any other code, 2 when the
 * user is not logged in, the input is invalid or pay throws. pay switches to vertical orientation
 * before the flow and restores the saved orientation when the online payment listener fires. A
 * success report is held behind a progress dialog for 1.5 seconds before it is sent. payByAliPay
 * repeats the online request without the orientation handling, and payByCard pays with a card
 * number and password through waCardPay.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.wali.g.sdk.OnCardPayProcessListener;
import com.wali.g.sdk.OnPayProcessListener;
import com.wali.g.sdk.WaCommplatform;
import com.wali.g.sdk.entry.CardBuyInfo;
import com.wali.g.sdk.entry.CardType;
import com.wali.g.sdk.entry.ScreenOrientation;
import com.wali.g.sdk.entry.WaBuyInfoOnline;

public class WaLiShop extends PayShop
{
	private Handler mHandler;
	private ProgressDialog dialog;
	public WaLiShop()
	{
		Resource drawable=R.getResource("drawable");
		Resource string=R.getResource("string");
		shopIcon=R.getResourceValue(drawable, "payment_wali");
		shopNameId=R.getResourceValue(string, "wali_name");
	}
	@Override
	public boolean enterShop(Context context)
	{
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsid, String cardID,
			String cardPassword, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID)
	{
		try
		{
			// The current orientation is captured before vertical is forced; it is restored only
			// in the listener below, so the not-logged-in and invalid-input paths leave the
			// orientation vertical.
			final ScreenOrientation previousOrientation =WaCommplatform.getInstance().getAppInfo().getOrientation();
			WaCommplatform.getInstance().getAppInfo().setOrientation(ScreenOrientation.vertical);
			// callBack shows this dialog on every success report, so it has to exist before any
			// listener fires.
			dialog=new ProgressDialog(context);
			dialog.setMessage("");
			dialog.setCancelable(false);
			if(context!=null&&handler!=null&&goodsid>=0)
			{
				mHandler=handler;
				Goods goodsItem=goodsList.get(goodsid);
				if(!WaCommplatform.getInstance().isLogined())
				{
					callBack("", 2);
				}else
				{
					//直接调用支付接口
					WaBuyInfoOnline buyinfo = new WaBuyInfoOnline();
					buyinfo.setCpOrderId(UserData.getInstant().getOrderId());//orderid
					buyinfo.setCpUserInfo(UserData.getInstant().getUid());//userid
					// The cast truncates the price to whole WaBi: 9.9 becomes 9.
					buyinfo.setWaBi((int)goodsItem.getMoney());//money
					WaCommplatform.getInstance().waUniPayOnline((Activity)context, buyinfo, new OnPayProcessListener() {
						
						@Override
						public void finishPayProcess(int arg0)
						{
							// Codes 0 and -18003 both count as success (arg1 1); every other code,
							// listed or not, is reported as arg1 0.
							if (arg0 == 0)
							{// 表示订单提交成功
								callBack("", 1);
							} else if (arg0 == -12)
							{// 表示取消
								callBack("", 0);
							} else if (arg0 == -18004)
							{// 表示订单提交已经取消
								callBack("", 0);
							} else if (arg0 == -18003)
							{
								callBack("", 1);
							} else
							{// any other result, such as a network error, is a failure
								callBack("", 0);
							}
							WaCommplatform.getInstance().getAppInfo().setOrientation(previousOrientation);
						}
					});
				}
			}else
			{
				callBack("", 2);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			callBack("", 2);
		}
		return false;
	}
	private void callBack(String msg,int result)
	{
		if(mHandler!=null&&msg!=null)
		{
			// A success is delayed: the dialog stays up for 1500 ms on a background thread, then
			// closes and the message is sent; an interrupted sleep still sends it.
			if(result==1)
			{
				dialog.show();
				new Thread()
				{
					public void run()
					{
						try
						{
							Thread.sleep(1500);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						dialog.dismiss();
						Message message=new Message();
						message.arg1=result;
						message.obj=msg;
						message.setTarget(mHandler);
						message.sendToTarget();
					};
				}.start();
			}else
			{
				// Any other result goes to the handler at once, with no dialog.
				Message message=new Message();
				message.arg1=result;
				message.obj=msg;
				message.setTarget(mHandler);
				message.sendToTarget();	
			}
			
		}
	}
	/**
	 * Sends the same request with the same code mapping as the logged-in branch of pay, but
	 * neither changes nor restores the screen orientation.
	 */
	private void payByAliPay(Context context,Goods goodsItem)
	{
		WaBuyInfoOnline buyinfo = new WaBuyInfoOnline();
		buyinfo.setCpOrderId(UserData.getInstant().getOrderId());//orderid
		buyinfo.setCpUserInfo(UserData.getInstant().getUid());//userid
		buyinfo.setWaBi((int)goodsItem.getMoney());//money
		WaCommplatform.getInstance().waUniPayOnline((Activity)context, buyinfo, new OnPayProcessListener() {
			
			@Override
			public void finishPayProcess(int arg0)
			{
				if (arg0 == 0)
				{// 表示订单提交成功
					callBack("", 1);
				} else if (arg0 == -12)
				{// 表示取消
					callBack("", 0);
				} else if (arg0 == -18004)
				{// 表示订单提交已经取消
					callBack("", 0);
				} else if (arg0 == -18003)
				{
					callBack("", 1);
				} else
				{// any other result, such as a network error, is a failure
					callBack("", 0);
				}
			}
		});
	}
	private void payByCard(Context context,Goods goodsItem,String cardID,String cardPassword)
	{
		// Enum valueOf throws IllegalArgumentException when reserve2 names no CardType constant,
		// and NullPointerException when it is null; nothing in this method catches either.
		CardType type=CardType.valueOf(reserve2);
		CardBuyInfo cardInfo = new CardBuyInfo(cardID,//card_num
				cardPassword, //password
				UserData.getInstant().getOrderId(),// 订单号
				UserData.getInstant().getUid(), //UID. 可以为null值（但是必须要传）
				type,// 跟据第一步选择的出来
				(int)goodsItem.getMoney());//卡面值
		WaCommplatform.getInstance().waCardPay((Activity) context, cardInfo, new OnCardPayProcessListener() {
			public void finishCardPayProcess(int resultCode)
			{
				// Only code 0 reports success; each listed error code, and any unlisted one,
				// reports arg1 0.
				switch (resultCode)
				{
				case 0:
					callBack("", 1);
					break;
				case -20001:// 输入的交易密码有误，为点卡密码
					callBack("", 0);
					break;
				case -20000:// 输入的手机号没有转过WA币，所以没有交易密码
					callBack("", 0);
					break;
				case -18003:// 用户没有设置wa交易密码
					callBack("", 0);
					break;
				case -20002:// 输入的交易密码有误，为wa币交易密码
					callBack("", 0);
					break;
				case -20003:// 交易密码输入次数已经超过5次，禁止输入
					callBack("", 0);
					break;
				case -20004:// 操作取消
					callBack("", 0);
					break;
				case -20005:// 所填卡号与密码与运营商接口对接失败:
					callBack("", 0);
					break;
				case -20006:// 运营商出错
					callBack("", 0);
					break;
				default:
					callBack("", 0);
				}
			}
		});
	}
}
