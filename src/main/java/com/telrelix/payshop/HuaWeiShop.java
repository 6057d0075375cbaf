package com.telrelix.payshop;

import android.content.Context;
import android.os.Handler;

/**
 * Placeholder shop; it sets no icon or name and pay always returns false without sending any
 * message.
 */
public class HuaWeiShop extends PayShop {

	public HuaWeiShop() {
	}

	@Override
	public boolean enterShop(Context mContext) {
		return true;
	}

	@Override
	public boolean pay(Context mContext, int goodId, String cardId,
			String password, Handler mHandler, int hanlerMsgID,
			int HanlerFailMsgID) {
		return false;
	}
}
