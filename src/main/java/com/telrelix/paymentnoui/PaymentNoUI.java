/*
 * Runs a payment flow without its own screens, driven from a host Activity. startCharge or
 * startCharge1 shows a modal progress dialog and, on a background thread, posts the app, user and
 * reserve values to a server. The thread reads gold_name, gold_rate and orderId from the JSON
 * reply, stores them through UserData and loads PaymentConfig from the local file. The outcome
 * code goes to mHandler, which closes the dialog and then pays through the single configured shop,
 * pays through CMGEntry, or shows an error toast. For the CMGEntry path, setPayString must have
 * stored the names and price first.
 */
package com.telrelix.paymentnoui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.payshop.Goods;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;
import com.telrelix.paytype.cmgpaylib.CMGEntry;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONObject;

public class PaymentNoUI {
	// 本地保存计费信息的文件名
	private static final String CFG_FILE_NAME = "joy_net_payment.chg";

	private static final String TAG = "PaymentNoUI";

	/**
	 * Single shared instance; getInstance swaps in the latest Activity on each call, so dialogs,
	 * toasts and payments use that Activity.
	 */
	private static PaymentNoUI mInstance;
	private Activity mActivity;

	// 数据初始化成功
	public final static int MSG_RET_INITDATE_OK = 1;
	// 网络错误
	public final static int MSG_RET_NETERROR = 2;
	// 配置文件错误
	public final static int MSG_RET_DATAERROR = 3;
	// 直接支付
	public final static int MSG_RET_PAY = 4;

	// 进度对话框
	private ProgressDialog mDialog;
	// 商品列表
	protected ArrayList<Goods> goodsList = new ArrayList<Goods>();
	
	/**
	 * Index into sendmes; it is static, so it keeps its last value between calls to getgoodid.
	 */
	protected static int goodsId;
	// --------------------------cmg 支付
	// ----------------------------------------------
	private static String goodsname;
	private static String cpname;
	private static String gamename;
	private static String total;
	private static float money;
	private static String goodChargePt;
	private static String number;

	/**
	 * One charge code per price slot, indexed by the value getgoodid returns (0 to 5).
	 */
	public static String[] sendmes = { "0000603930011001000000000000000000",
			"0000603930021001000000000000000000",
			"0000603930031001000000000000000000",
			"0000603930041001000000000000000000",
			"0000603930051001000000000000000000",
			"0000603930061001000000000000000000" };

	/**
	 * Stores the values startCmgPay reads later; call it before the startCharge1 reply is handled,
	 * since Money chooses the charge code and Itemnum is passed on as total.
	 */
	public static void setPayString(String goodsName, String cpName,
			String gameName, String Itemnum, float Money) {
		goodsname = goodsName;
		cpname = cpName;
		gamename = gameName;
		total = Itemnum;
		money = Money;

	}

	protected String reserve1;
	protected String reserve2;
	protected String reserve3;
	protected String reserve4;

	/**
	 * 按价格取得计费代码的下标，价格不在列表中时沿用上次的值
	 */
	public static int getgoodid(Float price) {
		// Only exact matches count: 10.0 gives index 3, while 3.0 matches nothing and returns
		// whatever goodsId already held (0 before any match).
		if (price == 1) {
			goodsId = 0;
		} else if (price == 2) {
			goodsId = 1;
		} else if (price == 5) {
			goodsId = 2;
		} else if (price == 10) {
			goodsId = 3;
		} else if (price == 20) {
			goodsId = 4;
		} else if (price == 30) {
			goodsId = 5;
		}
		return goodsId;
	}

	private PaymentNoUI() {

	}

	/**
	 * 获取单例
	 */
	public static PaymentNoUI getInstance(Activity activity) {
		// Lazy creation; the Activity is set on every call, not only the first.
		if (mInstance == null) {
			mInstance = new PaymentNoUI();
		}
		mInstance.mActivity = activity;
		return mInstance;
	}

	/**
	 * url 服务器URL appid 游戏编号 instid 运营点编号 uid 支付用户唯一id
	 */
	public void startCharge(String appid, String instid, String uid,
			String reserve, String url, String message) {
		// The user can't cancel the dialog; it is dismissed when mHandler gets a result message.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setCancelable(false);
		mDialog.setMessage("请稍后");
		mDialog.show();
		// Final copies, so the anonymous Thread below can read the arguments.
		final String requestUrl = url;
		final String appId = appid;
		final String instId = instid;
		final String userId = uid;
		final String reserve2 = reserve;
			new Thread() {
				public void run() {
					// Starts as the network-error code, so an exception thrown before ret changes,
					// such as a failed request or a missing JSON key, is reported as
					// MSG_RET_NETERROR.
					int ret = MSG_RET_NETERROR;
					try {
						if (requestUrl != null) {
							NetworkManager netPoster = new NetworkManager(
									mActivity);
							netPoster.resetNetPost();
							netPoster.addUrlNameValuePair("appId", appId);
							netPoster.addUrlNameValuePair("instantid", instId);
							netPoster.addUrlNameValuePair("userid", userId);
							netPoster.addUrlNameValuePair("reserve", reserve2);
							Log.i(TAG, "向服务器发送请求");
							String resp = netPoster
									.SendAndWaitResponse(requestUrl);
							if (resp != null) {
								System.out.println(resp);
								JSONObject respJSON = new JSONObject(resp);
								// 解析字段
								String bi_gold_name = respJSON
										.getString("gold_name");

								int bi_gold_rate = respJSON
										.getInt("gold_rate");

								String bi_orderId = respJSON.getString("orderId");
						
								Log.i(TAG, "goldName:" + bi_gold_name
										+ ";goldRate:" + bi_gold_rate
										+ ";orderId:" + bi_orderId);
								// The reply counts as valid only with both strings present and a
								// nonzero gold_rate; otherwise the data-error code is sent.
								if (bi_gold_name != null && bi_gold_rate != 0
										&& bi_orderId != null) {
									try {
										// Buyer data is stored with a price of 0.0f, and then the
										// charge config is read from CFG_FILE_NAME; an exception
										// in either step becomes MSG_RET_DATAERROR.
										UserData.initBuyerData(userId, appId,
												instId, reserve2, bi_gold_name,
												bi_gold_rate, 0.0f, bi_orderId);
										PaymentConfig.getInstance().initData(
												CFG_FILE_NAME, mActivity);
										ret = MSG_RET_INITDATE_OK;
									} catch (Exception e) {
										e.printStackTrace();
										ret = MSG_RET_DATAERROR;
									}
								} else {
									ret = MSG_RET_DATAERROR;
								}
							} else {
								Log.e(TAG, "url为空");
								ret = MSG_RET_DATAERROR;
							}
							// The result goes to mHandler, so the dialog and toasts are handled on
							// that handler's thread instead of this worker thread.
							Message msg = new Message();
							msg.what = ret;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = ret;
						mHandler.sendMessage(msg);
					}
				}
			}.start();
	}

	/**
	 * cmg 支付接口 url 服务器URL appid 游戏编号 instid 运营点编号 uid 支付用户唯一id
	 * itemid 道具id
	 */
	public void startCharge1(String appid, String instid, String uid,
			String reserve, String url, String message,String itemid) {
		
		// This follows the same flow as startCharge, except that it also sends itemid, and success
		// leads to startCmgPay instead of start.
		mDialog = new ProgressDialog(mActivity);
		mDialog.setCancelable(false);
		mDialog.setMessage("请稍后");
		mDialog.show();
		final String requestUrl = url;
		final String appId = appid;
		final String instId = instid;
		final String userId = uid;
		final String reserve2 = reserve;
		final String itemid2=itemid;
		new Thread() {
			public void run() {
				
				int ret = MSG_RET_NETERROR;
				if (requestUrl == null) {
					Log.e(TAG, "url为空");
				}
				try {
					if (requestUrl != null) {
						NetworkManager netPoster = new NetworkManager(mActivity);
						netPoster.resetNetPost();
						netPoster.addUrlNameValuePair("appId", appId);
						netPoster.addUrlNameValuePair("instantid", instId);
						netPoster.addUrlNameValuePair("userid", userId);
						netPoster.addUrlNameValuePair("reserve", reserve2);
						// The only request field that startCharge does not send.
						netPoster.addUrlNameValuePair("itemid",itemid2);
						Log.i(TAG, "向服务器发送请求");
						String resp = netPoster
								.SendAndWaitResponse(requestUrl);

						if (resp != null) {
							System.out.println(resp);
							JSONObject respJSON = new JSONObject(resp);
							// 解析字段
							String bi_gold_name = respJSON
									.getString("gold_name");

							int bi_gold_rate = respJSON
									.getInt("gold_rate");

							String bi_orderId = respJSON.getString("orderId");
						
							Log.i(TAG, "goldName:" + bi_gold_name
									+ ";goldRate:" + bi_gold_rate + ";orderId:"
									+ bi_orderId);
							if (bi_gold_name != null && bi_gold_rate != 0
									&& bi_orderId != null) {
								try {
									UserData.initBuyerData(userId, appId,
											instId, reserve2, bi_gold_name,
											bi_gold_rate, 0.0f, bi_orderId);
									PaymentConfig.getInstance().initData(
											CFG_FILE_NAME, mActivity);

									ret = MSG_RET_PAY;
								} catch (Exception e) {
									e.printStackTrace();
									ret = MSG_RET_DATAERROR;
								}
							} else {
								ret = MSG_RET_DATAERROR;
							}
						} else {
							Log.e(TAG, "url为空");
							ret = MSG_RET_DATAERROR;
						}
						Message msg = new Message();
						msg.what = ret;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();

					Message msg = new Message();
					msg.what = ret;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	
	
		
	}

	/**
	 * Created when the instance is built, so it runs on the looper of the thread that first called
	 * getInstance; every result first closes the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeProgress();
			switch (msg.what) {
			case MSG_RET_INITDATE_OK:
				try {
					Log.i(TAG, "data init ok, start pay");
					// Fetched inside the try, so a ShopManager failure ends in the init-error
					// toast instead of escaping the handler.
					ShopManager.getInstant();
					start();
				} catch (Exception e) {
					Toast.makeText(mActivity, "初始化错误，请稍后再试",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				break;
			case MSG_RET_NETERROR:
				Toast.makeText(mActivity, "网络错误，请稍后再试", Toast.LENGTH_LONG)
						.show();
				break;
			case MSG_RET_DATAERROR:
				Log.e(TAG, "读取配置数据有误！");
				Toast.makeText(mActivity, "数据错误，请稍后再试", Toast.LENGTH_LONG)
						.show();
				break;
			case MSG_RET_PAY:
				Log.i(TAG, "data init ok, start pay");
				startCmgPay();
				break;
			}
		};
	};
	/**
	 * Passed to shop.pay and CMGEntry for their results; it shows msg.obj as a toast unless arg1
	 * is 2, and ignores messages with no obj.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.arg1) {
				case 1:
					Toast.makeText(mActivity, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					break;
				case 2:
					break;
				default:
					Toast.makeText(mActivity, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	};

	/**
	 * The null check covers a call made before any charge has created the dialog.
	 */
	private void closeProgress() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 
	 * <p>
	 * start
	 * </p>
	 * 任务：开始计费
	 */
	private void start() {

		// Exactly one shop is accepted; the loop visits that single entry and pays only if
		// enterShop returns true, with zeros and empty strings as the other arguments.
		if (ShopManager.getInstant().getShopMap().size() == 1) {

			Set<Integer> set = ShopManager.getInstant().getShopMap().keySet();
			for (Integer k : set) {
				PayShop shop = ShopManager.getInstant().getShopMap().get(k);
				if (shop.enterShop(mActivity)) {
					shop.pay(mActivity, 0, "", "", payHandler, 0, 0);
				}
			}
		} else {
			Log.e(TAG, "超过1种支付方式，模式错误");
			Toast.makeText(mActivity, "数据错误，请稍后再试", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 
	 * <p>
	 * start
	 * </p>
	 * 任务 调用cmg支付
	 */
	private void startCmgPay() {
		 // The price saved by setPayString picks the charge code: for money 5, goodsId is 2, so
		 // goodChargePt is the fixed prefix, then sendmes[2], then the order id padded to 16
		 // characters.
		 goodsId = getgoodid(money);
		goodChargePt = "CMG_APP_ID_PLACEHOLDER" + sendmes[goodsId]
				+ parseOrderId(UserData.getInstant().getOrderId());
		number = "+86106588992";

		Log.e(TAG, goodChargePt);
		Log.e(TAG, number);
		Log.e(TAG,
				"order==>" + parseOrderId(UserData.getInstant().getOrderId()));

		// CMGEntry gets the names from setPayString and payHandler for the outcome, then starts
		// the charge with total, money, the charge string and number.
		CMGEntry entyr = new CMGEntry(mActivity, goodsname, cpname, gamename,
				payHandler);
		entyr.startCharge1(total, money, goodChargePt, number);
	}

	/**
	 * Left-pads with zeros to 16 characters: "12345" gains 11 zeros and becomes
	 * "0000000000012345"; ids of 16 or more characters come back unchanged.
	 */
	private String parseOrderId(String orderId) {
		if (orderId.length() < 16) {
			int count = 16 - orderId.length();
			for (int i = 0; i < count; i++) {
				orderId = "0" + orderId;
			}

		}
		return orderId;
	}
}
