/*
 * Runs a payment through the Downjoy payment dialog and reports its outcome to the caller's
 * Handler as text. pay checks its input, stores the handler and context, fills a DownjoyPaymentTO
 * from the reserve fields, the user's uid and order id and a timestamp, then opens the dialog with
 * the shared listener. The listener builds the signed query the dialog asks for. Each of its
 * outcome callbacks posts one message and then clears mHandler.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.downjoypaylib.DownjoyError;
import com.telrelix.paytype.downjoypaylib.DownjoyPayment;
import com.telrelix.paytype.downjoypaylib.DownjoyPaymentTO;
import com.telrelix.paytype.downjoypaylib.PaymentListener;
import com.telrelix.paytype.downjoypaylib.Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownJoyShop extends PayShop {
	private Handler mHandler;
	private Context mContext;

	public DownJoyShop() {
		Resource rid = R.getResource("drawable");
		Resource ridString = R.getResource("string");
		shopIcon = R.getResourceValue(rid, "payment_downjoy");
		shopNameId = R.getResourceValue(ridString, "downjoy_name");
	}

	@Override
	public boolean enterShop(Context mContext) {
		return true;
	}

	@Override
	public boolean pay(Context mContext, int goodId, String cardId,
			String password, Handler mHandler, int hanlerMsgID,
			int HanlerFailMsgID) {
		try {
			// Rejects a null context or handler and any negative goodId before any state is stored
			// for this payment.
			if (mContext == null || goodId < 0 || mHandler == null) {
				callBack("内部错误，请重新登录后再试", 1);
				return false;
			}
			this.mHandler = mHandler;
			this.mContext = mContext;
			DownjoyPayment payment = new DownjoyPayment();
			DownjoyPaymentTO to = new DownjoyPaymentTO();
			Goods g = goodsList.get(goodId);
			to.mid = reserve1;
			to.gid = reserve2;
			to.sid = reserve3;
			to.uif = UserData.getInstant().getUid();
			to.utp = "1";
			to.eif = UserData.getInstant().getOrderId();
			to.bakurl = "djpayment://success";
			// Formats the current local time as fourteen digits, year through seconds, with no
			// separators; the same value goes into both the query and the signed string.
			to.timestamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			payment.dialog(mContext, g.getChargePt(), to, listener);
		} catch (Exception e) {
			callBack("内部错误，请重新登录后再试", 1);
			e.printStackTrace();
		}
		// Returns false on every path, even after the dialog opens; the result is only ever
		// delivered through the handler.
		return false;
	}

	private PaymentListener listener = new PaymentListener() {

		@Override
		public void onComplete(Bundle values) {
			String txt = Util.encodeUrl(values);
			System.out.println("onComplete:" + txt);
			callBack("即将返回游戏,如支付成功请稍后查看充值结果", 1);
			// Clearing the handler turns callBack into a no-op, so any later callback for this
			// payment posts nothing.
			mHandler = null;
		}

		@Override
		public void onDownjoyError(DownjoyError e) {
			System.out.println("Downjoy error:" + e.getMessage());
			callBack("支付失败，本次操作不产生任何费用，请重试", 1);
			mHandler = null;
		}

		@Override
		public String onQueryStringCreate(DownjoyPaymentTO to) {
			System.out.println("Create");
			String query = "mid=" + to.mid + "&gid=" + to.gid + "&sid="
					+ to.sid + "&uif=" + URLEncoder.encode(to.uif) + "&utp="
					+ to.utp + "&eif=" + to.eif + "&bakurl="
					+ URLEncoder.encode(to.bakurl) + "&timestamp="
					+ to.timestamp;
			String stringBuild = "mid=" + to.mid + "&gid=" + to.gid + "&sid="
					+ to.sid + "&uif=" + to.uif + "&utp=" + to.utp + "&eif="
					+ to.eif + "&bakurl=" + to.bakurl + "&timestamp="
					+ to.timestamp;
			String verstring = Util.md5(stringBuild + "&merchantkey="
					+ reserve4);
			verstring = verstring.toLowerCase();
			query = query + "&verstring=" + verstring;
			return query;
		}

		@Override
		public void onError(Error e) {
			System.out.println("error");
			callBack("支付失败，本次操作不产生任何费用，请重试", 1);
			mHandler = null;
		}

		@Override
		public void onCancel() {
			System.out.println("cancel");
			callBack("即将返回游戏,如支付成功请稍后查看充值结果", 1);
			mHandler = null;
		}

	};

	/**
	 * Posts data to the caller's handler with arg1 set to result; silently does nothing once
	 * mHandler is null or data is null.
	 */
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

}
