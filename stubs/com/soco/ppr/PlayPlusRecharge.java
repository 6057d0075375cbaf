/*
 * Stand-in for the soco PlayPlus recharge SDK (a billing service, not in this tree). Its recharge
 * screen is not here, and nothing is paid: a call only records the activity it came from.
 */
package com.soco.ppr;

import android.app.Activity;

public class PlayPlusRecharge {

	/** The activity of the last recharge call, or null. */
	public static Activity lastCaller;

	public static void recharge(Activity activity) {
		lastCaller = activity;
	}
}
