/*
 * Stand-in for the Wandoujia pay SDK (a billing service not in this tree): its set-up with the
 * game's app id.
 */
package com.wandoujia.paysdkimpl;

import android.content.Context;

public class Config {

	private static Long appId;

	public static void init(Context context, Long appId) {
		Config.appId = appId;
	}
}
