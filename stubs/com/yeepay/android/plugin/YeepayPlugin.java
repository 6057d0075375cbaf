/*
 * Stand-in for the YeePay pay plug-in's screen (a billing service not in this tree). It takes the
 * order in its extras and returns at once, cancelled, unless a test's own call to setPaid(true)
 * makes it return paid (RESULT_OK).
 */
package com.yeepay.android.plugin;

import android.app.Activity;
import android.os.Bundle;

public class YeepayPlugin extends Activity {

	private static boolean paid;

	/** Only a test calls this. */
	public static void setPaid(boolean paid) {
		YeepayPlugin.paid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
