/*
 * Pays for a goods item through the Xiaomi game center SDK's online payment. It turns the SDK's
 * result code into a text and a result number sent to the caller's Handler. pay checks that the
 * user is logged in, builds the order from UserData's order id and uid plus the item price, and
 * hands it to miUniPayOnline; the listener maps each code to callBack. callBack shows a progress
 * dialog and holds the message back for result 1. The screen orientation is forced to vertical for
 * the payment and put back when the listener runs.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnCardPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.CardType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

public class MiShop extends PayShop {
	/**
	 * Built anew on each pay call and shown by callBack only for result 1, so pay must have run
	 * before any callback uses it.
	 */
	private ProgressDialog dialog ;
	/**
	 * The caller's Handler, kept by pay so that the SDK listener, which fires later, can still
	 * reach it through callBack.
	 */
	private Handler   mHandler ;
	public MiShop(){
		Resource drawable_res  = R.getResource("drawable");
		Resource string_res    = R.getResource("string");
        // The icon and name ids are looked up by name at runtime, so the drawable payment_mi and
        // the string mi_name must exist in the app's resources.
        shopIcon  = R.getResourceValue(drawable_res, "payment_mi");
        shopNameId= R.getResourceValue(string_res, "mi_name");
	
	}
	@Override
    public boolean enterShop(Context context) {
	    return true;
    }

	@Override
	public boolean pay(final Context context, int goodsId, String cardNum,
			String cardPswd, Handler handler, final int hanlerMsgID,
			int HanlerFailMsgID) {
		try{
			// The current orientation is kept in a final local so the listener can restore it
			// after the payment screen, which the next line forces to vertical.
			final ScreenOrientation oritation = MiCommplatform.getInstance().getAppInfo().getOrientation();		
			MiCommplatform.getInstance().getAppInfo().setOrientation(ScreenOrientation.vertical);
			dialog = new ProgressDialog(context);
			dialog.setMessage("请稍后");
			dialog.setCancelable(false);
			// Rejects a negative goodsId or a missing context or handler before goodsList or the
			// SDK is touched, and reports result 2.
			if(context == null ||  handler == null ||  goodsId<0){
				callBack( "获取订单信息失败，请稍后再试" , 2);
				return false;
			}
			mHandler = handler ;
			// goodsId is used directly for the lookup; any exception from it lands in the catch
			// below and is reported as result 2.
			Goods good  = goodsList.get(goodsId);
			
			if (MiCommplatform.getInstance().isLogined()) {			
				MiBuyInfoOnline miBuy = new MiBuyInfoOnline();
				miBuy.setCpOrderId(UserData.getInstant().getOrderId());//自定义的订单号 必填
				miBuy.setCpUserInfo(UserData.getInstant().getUid());//CP的自定义信息 必填
				// The Mi currency amount is the item price cast to int, so if the price has a
				// fraction, such as 6.5, the cast sends 6.
				miBuy.setMiBi((int)good.getMoney());
				// context is cast to Activity, so a context that is not an Activity throws, and
				// the catch turns that into result 2.
				MiCommplatform.getInstance().miUniPayOnline(((Activity) context), miBuy, new OnPayProcessListener() {
					public void finishPayProcess(int code) {
						switch (code) {
						case 0://支付成功
							callBack( "支付成功，请稍后返回游戏查询充值结果" , 1);
							break;
						case -18004://取消支付 
						case -12:
							callBack( "取消支付" , 0);
							break;
						case -18003://支付失败
							callBack( "支付失败" , 1);
							break;

						// Any other code, such as a network error, is a failure.
						default:
							callBack( "支付失败" , 0);
							break;
						}
						// Runs after every code, including the default branch, so the orientation
						// saved before paying is put back once the SDK reports.
						MiCommplatform.getInstance().getAppInfo().setOrientation(oritation);
					}
				});
			}else {	
				// Without a logged-in account no order is sent and the caller gets result 2.
				callBack( "您还没有登录或用户信息失效，请重新登录后再试" , 2);
				return false;
			}	
		}catch(Exception e ){
			e.printStackTrace();
			callBack( "获取订单信息失败，请稍后再试" , 2);
		}
	    return false;
	}
	
	private void callBack( String msg , int result ){
		if( mHandler == null || msg == null )return ;
		
		// Result 1 shows the dialog for 1.5 seconds before the message goes out; the SDK answers
		// on the main thread, whose looper shows it.
		if(result == 1 ){
			dialog.show();
			// A worker thread does the wait so the calling thread is not blocked; an interrupt
			// only cuts the wait short, and the message is still sent.
			new Thread(){
				public void run(){
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					// arg1 carries the result number and obj the text; setTarget followed by
					// sendToTarget queues the message on mHandler's looper.
					Message message = new Message(); 
					message.arg1 = result ;
					message.obj  = msg ;
					message.setTarget(mHandler);
					message.sendToTarget();
				}
			}.start();
			return ;
		}
		Message message = new Message(); 
		message.arg1 = result ;
		message.obj  = msg ;
		message.setTarget(mHandler);
		message.sendToTarget();
    }
	/**
	 * 支付宝支付
	 */
	private void payByAliPay(Context context, Goods good) {
		MiBuyInfoOnline miBuy = new MiBuyInfoOnline();
		miBuy.setCpOrderId(UserData.getInstant().getOrderId());//自定义的订单号 必填
		miBuy.setCpUserInfo(UserData.getInstant().getUid());//CP的自定义信息 必填
		miBuy.setMiBi((int)good.getMoney());
		MiCommplatform.getInstance().miUniPayOnline(((Activity) context), miBuy, new OnPayProcessListener() {
			public void finishPayProcess(int code) {
				// Here -18003 is reported with result 0, so only code 0 gets the delayed dialog.
				switch (code) {
				case 0://支付成功
					callBack( "支付成功，请稍后进入游戏查询充值结果" , 1);
					break;
				case -18004://取消支付
				case -12:
					callBack( "用户取消" , 0);
					break;
				case -18003://支付失败
					callBack( "支付失败" , 0);
					break;

				default:
					callBack( "支付失败" , 0);
					break;
				}
			}
		});
	}
	
	/**
	 * 充值卡支付
	 */
	private void payByCard(Context context , Goods good , String pointNum, String pointPwd) {
		CardType cardtype=null;
		
		// The card type is picked by name from reserve2, so that field must hold the name of a
		// CardType constant.
		cardtype = CardType.valueOf(reserve2);
		
		
		// The card number and password go into CardBuyInfo together with the order id, the uid and
		// the item price as an int.
		CardBuyInfo cardInfo = new CardBuyInfo(pointNum,pointPwd,UserData.getInstant().getOrderId(),
				UserData.getInstant().getUid(), cardtype, (int)good.getMoney());
		MiCommplatform.getInstance().miCardPay(((Activity) context), cardInfo, new OnCardPayProcessListener() {					
			@Override
			public void finishCardPayProcess(int code) {
				// Only code 0 gives result 1; every listed card error and any other code gives
				// result 0 with a matching text.
				switch (code) {
				case 0://充值成功
					callBack( "支付成功，请稍后进入游戏查询充值结果" , 1);
					break;				
				case -20001://充值失败，未填写卡号
					callBack( "充值失败，未填写卡号" , 0);
					break;
				case -20002://充值失败，卡密未填写
					callBack( "充值失败，卡密未填写" , 0);
					break;
				case -20004://充值失败，卡号或密码错误
					callBack( "充值失败，卡号或密码错误" , 0);
					break;
				case -20005://充值失败，金额错误
					callBack( "充值失败，金额错误" , 0);
					break;
				case -20006://充值失败 创建充值订单错误
					callBack( "充值失败，创建充值订单错误" , 0);
					break;
				case -18003://充值失败
					callBack( "充值失败" , 0);
					break;
				case -20003://充值失败
				case -20000:
					callBack( "充值失败" , 0);
					break;		
				default:
					callBack( "充值失败" , 0);
					break;
				}
			}
		});
	}

	
	
}
