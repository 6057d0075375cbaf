/*
 * Runs a payment channel through GameCenterSDK. pay checks its input, builds a ProductInfo from
 * the chosen goods and the current order id, and hands it to docharge. Results arrive later
 * through SDK callbacks, and every outcome reaches the caller's Handler through callBack as a
 * Message, with a status in arg1 and a text in obj. When a payment fails with code 3001 the user
 * can recharge, and a successful recharge calls docharge again with the same ProductInfo. pay
 * stores the context and handler in fields that the callbacks, dialogs and exit read later.
 */
package com.telrelix.payshop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.ProductInfo;

public class OPPOShop extends PayShop {
	private static final String TAG = "OPPOShop";
	/**
	 * Set on each pay call and overwritten by the next one, so callbacks from an earlier payment
	 * post to the newest handler and build dialogs on the newest context.
	 */
	private Handler mHandler;
	private Context mContext;

	public OPPOShop() {
		// Resolves the icon and name ids by resource name through R.
		Resource drawable = R.getResource("drawable");
		Resource string = R.getResource("string");

		shopIcon = R.getResourceValue(drawable, "payment_oppo");
		shopNameId = R.getResourceValue(string, "oppo_name");
	}

	@Override
	public boolean enterShop(Context context) {
		// Always true, which per PayShop's contract leads to the payment-method screen.
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsIndex, String cardNo,
			String cardPass, Handler handler, int hanlerSucid, int hanlerFault) {
		try {
			// With a null handler, callBack sends nothing, so in that case the caller only sees
			// the false return.
			if (context == null || goodsIndex < 0 || handler == null) {
				callBack("订单信息有误，请稍后再试", 1);
				return false;
			}
			mContext = context;
			mHandler = handler;

			Goods mGoods = goodsList.get(goodsIndex);
			// The amount is scaled by 100, e.g. money 6 becomes 600.0F. A non-numeric reserve1 or
			// reserve2 on the goods throws NumberFormatException, and an index past the list end
			// throws IndexOutOfBoundsException; both land in the catch below.
			ProductInfo info = new ProductInfo(mGoods.getMoney() * 100.0F,
					reserve1, UserData.getInstant().getOrderId(),
					mGoods.getDesc(), mGoods.getChargePt(), Integer
							.parseInt(mGoods.getReserve1()), Integer
							.parseInt(mGoods.getReserve2()));
			// The SDK gets its current context before doPayment is started.
			GameCenterSDK.setmCurrentContext(context);
			docharge(info);
		} catch (Exception e) {
			e.printStackTrace();
			callBack("订单信息有误，请稍后再试", 1);
		}
		// Also returns false after a payment has started; the real result comes later through the
		// handler.
		return false;
	}

	/**
	 * Starts one payment attempt. It is re-entered from the recharge success callback, which is
	 * why info is final and captured by the nested callbacks.
	 */
	private void docharge(final ProductInfo info) {
		GameCenterSDK.getInstance().doPayment(new ApiCallback() {
			public void onSuccess(String resultMsg, int resultCode) {
				Log.i(TAG, "pay成功");

				Log.i(TAG, resultMsg);
				Log.i(TAG, resultCode + "");
				callBack("支付成功,请稍后进入游戏查询充值结果", PAYRST_SEND_OK);
			}

			public void onFailure(String resultMsg, int resultCode) {
				Log.i(TAG, "pay失败");

				Log.i(TAG, resultMsg);
				Log.i(TAG, resultCode + "");

				// 3001: insufficient balance, offer to recharge and retry
				if (resultCode == 3001) {
					// The dialog is built on mContext, the context saved by the latest pay call.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							mContext);
					dialog.setTitle("提示");
					dialog.setMessage("您的账户余额不足，无法完成本次交易，点击确认进入充值界面（充值成功后将继续交易）");
					dialog.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									GameCenterSDK.getInstance().doShowCharge(
											new ApiCallback() {
												public void onSuccess(
														String resultMsg,
														int resultCode) {
													Log
															.i(TAG, "charge成功");

													Log.i(TAG, resultMsg);
													Log.i(TAG, resultCode + "");
													// arg1 0 is posted before the retry, and the retried
													// payment then posts its own outcome.
													callBack("充值成功,将继续支付",
															0);
													// Retries with the same ProductInfo, so the amount
													// and order id stay unchanged after the recharge.
													docharge(info);
												}

												public void onFailure(
														String resultMsg,
														int resultCode) {
													Log
															.i(TAG, "charge失败");

													Log.i(TAG, resultMsg);
													Log.i(TAG, resultCode + "");
													exit();
												}
											});
								}
							});
					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									callBack("交易取消", 1);
								}
							});
					// Not cancelable, so the user must press one of the two buttons, and each
					// button leads to a message or a recharge.
					dialog.setCancelable(false);
					dialog.show();
				} else {
					// Any failure code other than 3001 takes the delayed failure path.
					exit();
				}
			}
		}, info);
	}

	private void callBack(String msg, int rst) {
		// Nothing is posted before pay has saved a handler, or when msg is null.
		if (mHandler != null && msg != null) {
			Message message = new Message();
			message.arg1 = rst;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}

	private void exit() {
		// Shows a non-cancelable wait dialog for about 1.5 seconds on a background thread, then
		// closes it and posts the failure text. This runs for payment failures other than 3001 and
		// for failed recharges.
		final ProgressDialog p = new ProgressDialog(mContext);
		p.setMessage("请稍后");
		p.setCancelable(false);
		p.show();
		new Thread() {
			public void run() {
				try {
					// An interrupt only ends the wait early; the dialog is still dismissed and the
					// message still sent.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				p.dismiss();
				callBack("充值失败", 1);
			}
		}.start();
	}

}
