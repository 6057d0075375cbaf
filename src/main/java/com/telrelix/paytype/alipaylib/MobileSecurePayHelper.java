/*
 * Reports whether the package named by AlipayPayLib.CLIENT_PACKAGE is installed. getPackageInfo
 * throws NameNotFoundException when it is absent, and that becomes false.
 */
package com.telrelix.paytype.alipaylib;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 安全支付服务检测: whether the Alipay secure-pay client is on the device.
 */
public class MobileSecurePayHelper {

	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		try {
			mContext.getPackageManager().getPackageInfo(AlipayPayLib.CLIENT_PACKAGE, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
