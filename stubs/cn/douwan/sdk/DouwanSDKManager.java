/*
 * Stand-in for the DouWan SDK (a billing service not in this tree): it opens its payment screen,
 * DouwanPayActivity, with the order.
 */
package cn.douwan.sdk;

import android.content.Context;
import android.content.Intent;

public class DouwanSDKManager {

	private final Context context;

	private DouwanSDKManager(Context context) {
		this.context = context;
	}

	public static DouwanSDKManager getInstance(Context context) {
		return new DouwanSDKManager(context);
	}

	public void showPaymentView(String serverId, String roleId, String userId, String extra, String orderId) {
		context.startActivity(new Intent(context, DouwanPayActivity.class).putExtra("serverId", serverId)
				.putExtra("userId", userId).putExtra("orderId", orderId));
	}
}
