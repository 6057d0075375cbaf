/*
 * Sends a VAC charge through MultiModePay. The company and app names come from PaymentConfig; the
 * item text, charge code and price come from the selected goods; the order id comes from UserData.
 * The caller's Handler is saved first, so the asynchronous VacCallBack and the error paths can
 * post results through callBack. pay returns false on every path.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.infinit.multimode_billing5.net.MultimodeConfig;
import com.infinit.multimode_billing_vac.ui.MultiModePay;
import com.telrelix.Tools.PaymentCfgData;
import com.telrelix.Tools.PaymentConfig;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

/**
 * 联通支付通
 *
 */
public class CUVacShop extends PayShop {
	private Handler mHandler;

	public CUVacShop() {
		Resource values = R.getResource("drawable");
		Resource strings = R.getResource("string");
		shopIcon = R.getResourceValue(values, "payment_cu");
		shopNameId = R.getResourceValue(strings, "cu_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int index, String inputNumber,
			String inputCode, final Handler handler, int WaitMsg, int HanlerMsg) {
		try {
			if (context == null || handler == null || index < 0) {
				callBack("获取订单信息失败，请稍后再试",2);
			} else {
				// Must be stored before vacPay, because VacCallBack reports through callBack and
				// callBack reads this field.
				this.mHandler = handler;
				Goods goods = goodsList.get(index);
				PaymentCfgData config = PaymentConfig.getInstance().getPaymentCfgData();
				
				String orderid =UserData.getInstant().getOrderId();
				String compan =config.getCpname();
				String gamename =config.getAppname();
				String daoju = goods.getDesc();
				String consumeCode = goods.getChargePt();//计费代码
				// Uses String.valueOf(float), so the decimal part is kept: 6.0 gives "6.0".
				String money = String.valueOf(goods.getMoney());
				Log.i("CUVacShop", "compan:"+compan+"gamename:"+gamename+"daoju:"+daoju+"money:"+
						money+"consumeCode:"+consumeCode+"orderid:"+orderid);
				// The callback URL is set again before each charge.
				MultimodeConfig.setCallbackUrl("http://203.0.113.10/vac/vaccharge.php");
				MultiModePay.getInstance().vacPay(context, compan, gamename, daoju, 
				"400 0000 000", money,consumeCode, orderid, new MultiModePay.VacCallBack() {
					@Override
					public void VacResult(String status, String errorMsg) {
						// Status "00000" gets a fixed success text, and any other status forwards
						// errorMsg. Both use code 1, while guard and exception failures use code
						// 2. A null errorMsg is dropped by callBack.
						if (status.equals("00000")) {
							callBack("支付成功，请稍后返回游戏查询充值结果", 1);
						}else {
							callBack(errorMsg, 1);
							Log.i("CUVacShop", errorMsg);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("获取订单信息失败，请稍后再试", 2);
		}

		return false;
	}
	/**
	 * 回调信息给游戏
	 */
	private void callBack(String msg,int result){
		// Messages are skipped until pay has stored a handler, and null text is never sent.
		if (mHandler != null && msg != null) {
			Message m = new Message();

			m.arg1 = result;
			m.obj = msg;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
}
