/*
 * Opens the PaymentAPI charge view for the current order id and asks it to close itself after a
 * purchase. pay reads neither goodsId, the card data nor the handler, and always returns false.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;

import com.idreamsky.gamecenter.payment.PaymentAPI;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;

/**
 * 乐豆支付系统
 */
public class LeDouShop extends PayShop {
	public LeDouShop() {
		Resource drawable = R.getResource("drawable");
		Resource mString = R.getResource("string");
		shopIcon = R.getResourceValue(drawable, "payment_ledou");
		shopNameId = R.getResourceValue(mString, "ledou_name");
	}

	@Override
	public boolean enterShop(Context context) {
		return true;
	}

	@Override
	public boolean pay(Context context, int goodsId, String cardId,
			String password, Handler handler, int hanlerMsgID,
			int HanlerFailMsgID) {
		// context must be non-null; both calls get the PaymentAPI instance for the application
		// context.
		PaymentAPI.getInstance(context.getApplicationContext()).closeChargeViewAfterPuchase(true);
		PaymentAPI.getInstance(context.getApplicationContext()).showChargeView(UserData.getInstant().getOrderId());
		return false;
	}
}
