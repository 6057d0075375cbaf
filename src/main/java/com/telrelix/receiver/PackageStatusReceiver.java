/*
 * Reacts to package-removed broadcasts that are not part of a reinstall by forwarding the same
 * intent, with its action and package data, to PackageStatusService.
 */
package com.telrelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrelix.service.PackageStatusService;

public class PackageStatusReceiver extends BroadcastReceiver {
	private static final String TAG = "PackageStatusReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("debug", "enter broadcastReceiver");
		// EXTRA_REPLACING is true when the removal is followed by an update of the same package,
		// so those broadcasts are ignored.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			Log.d(TAG, "intent.getAction():" + intent.getAction());
			// Reusing the broadcast intent keeps its package URI for the service.
			intent.setClass(context, PackageStatusService.class);
			context.startService(intent);
		}
	}
}
