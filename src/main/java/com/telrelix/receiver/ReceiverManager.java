/*
 * Process-wide holder that registers a PackageStatusReceiver for package removals on the context
 * given at first use, and unregisters it on request. Register and unregister can be called
 * repeatedly because the receiver field guards both. Unregistering clears that field, so a later
 * register creates a new receiver. Failures are logged rather than thrown.
 */
package com.telrelix.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telrelix.util.Log;

public class ReceiverManager {
	private Context mContext;
	private PackageStatusReceiver receiver;
	
	public static ReceiverManager mInstance;

	private ReceiverManager(Context mContext) {
		this.mContext = mContext;
	}
	
	public static ReceiverManager getInstance(Context mContext) {

		// Only the first caller's context is kept; the context passed on later calls is ignored.
		if (mInstance == null) {
			mInstance = new ReceiverManager(mContext);
		}
		return mInstance;
	}

	private void registerAppStatusReceiver() {
		try {
			if (receiver == null) {
				IntentFilter filter = new IntentFilter();
				// Package broadcasts carry a package: data URI, so the filter needs this scheme to
				// match them.
				filter.addDataScheme("package");
				filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				receiver = new PackageStatusReceiver();
				mContext.registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}

	}

	private void unregisterAppStatusReceiver() {
		try {
			if (receiver != null) {
				mContext.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	public void registerReceiver() {

		registerAppStatusReceiver();
	}

	public void unregisterReceiver() {
		unregisterAppStatusReceiver();
	}
}
