/*
 * Shows the confirmation dialog for a China Mobile SMS payment and wires its buttons. Confirm goes
 * to PositveListener, which may send the SMS, while the cancel button and dismissal go to
 * NegativeListener and CancelListener. All of them report to the Handler given to the constructor.
 * startCharge describes one item; startCharge1 can list several items given as comma-separated
 * names and quantities.
 */
package com.telrelix.paytype.cmgpaylib;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * 中国移动短信支付入口
 * 
 */
public class CMGEntry {
	private String goodsName;
	private String cpName;
	private String gameName;
	private Context context;
	private Handler mHandler;
	/**
	 * Static, so the item list built by getMessage1 is shared by every instance and overwritten on
	 * each call.
	 */
	public static String tip = "";
	public static String goodnameinfo[];
	public static String totalinfo[];

	public CMGEntry() {

	}

	public CMGEntry(Context context, String goodsName, String cpName,
			String gameName, Handler handler) {
		this.context = context;
		this.goodsName = goodsName;
		this.cpName = cpName;
		this.gameName = gameName;
		this.mHandler = handler;
	}

	/**
	 * 弹出短信支付确认框
	 * 
	 * @param total
	 * @param amountMoney
	 * @param goodID
	 *            作为短信内容发送
	 * @param number
	 *            短信接收号码
	 */
	public void startCharge(final String total, float amountMoney,
			String goodID, String number) {
		new AlertDialog.Builder(context)
				.setTitle("发送确认")
				.setMessage(
						getMessage(gameName, goodsName, total, cpName,
								amountMoney))
				.setPositiveButton(
						"确认",
						new PositveListener(goodID, context, goodsName + "x"
								+ total, mHandler, number))
				.setNegativeButton("取消", new NegativeListener(mHandler))
				.setOnCancelListener(new CancelListener(mHandler)).show();
	}

	public void startCharge1(final String total, float amountMoney,
			String goodID, String number) {
		new AlertDialog.Builder(context)
				.setTitle("发送确认")
				.setMessage(
						getMessage1(gameName, goodsName, total, cpName,
								amountMoney))
				.setPositiveButton(
						"确认",
						new PositveListener(goodID, context, goodsName + "x"
								+ total, mHandler, number))
				.setNegativeButton("取消", new NegativeListener(mHandler))
				.setOnCancelListener(new CancelListener(mHandler)).show();
	}

	private String getMessage1(String gameName, String goodsName,
			String total, String cpName, float amountMoney) {

		Log.e("goodsName", goodsName);

		// 统计逗号个数，判断是否包含多个道具
		int j = 0;
		// Counts commas one character at a time; j commas mean j+1 items.
		for (int i = 0; i < goodsName.length(); i++) {

			if (goodsName.substring(i, i + 1).equals(",")) {

				j++;
			}
		}
		Log.e("j", j + "");

		if (j > 0) {
			goodnameinfo = goodsName.split(",");
			totalinfo = total.split(",");
			Log.e("goodnameinfo", goodnameinfo[0] + "");
			Log.e("totalinfo", totalinfo[0] + "");
			tip = "";
			// Pairs the i-th name with the i-th quantity, so total needs at least as many
			// comma-separated parts as goodsName; e.g. "A,B" with "1,2" adds item A with quantity
			// 1, then item B with quantity 2.
			for (int i = 0; i <= j; i++) {

				tip += "\n道具名:" + goodnameinfo[i] + "\n道具数量:" + totalinfo[i];
			}

			// amountMoney is in yuan and shown times 100 as 点, so a float 2.0 prints as
			// "200.0点(即消费2.0元人民币)".
			String message = "尊敬的客户，您即将购买的是" + "\n游戏名:" + gameName + tip
					+ "\n服务提供商:\n  "
					+ cpName
					+ "\n资费说明:\n  "
					+ amountMoney * 100
					+ "点"
					+ "(即消费"
					+ amountMoney
					+ "元人民币)" + "\n点击确认按钮确认购买，中国移动";
			return message;
		} else {
			String message = "尊敬的客户，您即将购买的是" + "\n游戏名:" + gameName + "\n道具名:"
					+ goodsName + "\n道具数量:" + total + "\n服务提供商:\n  "
					+ cpName + "\n资费说明:\n  " + amountMoney * 100 + "点" + "(即消费"
					+ amountMoney + "元人民币)" + "\n点击确认按钮确认购买，中国移动";
			return message;
		}

	};

	/**
	 * Single-item form of the text, identical to the else branch of getMessage1.
	 */
	private String getMessage(String gameName, String goodsName, String total,
			String cpName, float amountMoney) {
		/** ----------------------消息提示----------------------- */
		String message = "尊敬的客户，您即将购买的是" + "\n游戏名:" + gameName + "\n道具名:"
				+ goodsName + "\n道具数量:" + total + "\n服务提供商:\n  " + cpName
				+ "\n资费说明:\n  " + amountMoney * 100 + "点" +
				"(即消费" + amountMoney + "元人民币)" + "\n点击确认按钮确认购买，中国移动";
		return message;
		/** ---------------------------------------------------- */
	};

}
