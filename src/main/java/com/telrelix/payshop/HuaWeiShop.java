/*
 * Looks up the drawable and string resource ids for the Huawei entry at construction; enterShop
 * needs no setup and always succeeds.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.huaweipaylib.HuaWeiHelper;
import com.telrelix.paytype.huaweipaylib.HuaWeiPayActivity;

/**
 * Huawei shop; pay hands the handler to HuaWeiHelper and starts HuaWeiPayActivity, which reports
 * to it, and always returns false.
 */
public class HuaWeiShop extends PayShop {

	public HuaWeiShop() {
		Resource drawable = R.getResource("drawable");
		Resource mString = R.getResource("string");
		shopIcon = R.getResourceValue(drawable, "payment_huawei");
		shopNameId = R.getResourceValue(mString, "huawei_name");
	}

	@Override
	public boolean enterShop(Context mContext) {
		return true;
	}

	@Override
	public boolean pay(Context mContext, int goodId, String cardId,
			String password, Handler mHandler, int hanlerMsgID,
			int HanlerFailMsgID) {
		// No input is checked here; the helper gets the handler before the Activity is launched.
		HuaWeiHelper.setmHandler(mHandler);
		mContext.startActivity(new Intent(mContext, HuaWeiPayActivity.class));
		return false;
	}
}
