/*
 * Stand-in for the DouWan SDK (a billing service not in this tree): its payment screen. No payment
 * is made: it closes as a payment the user left.
 */
package cn.douwan.sdk;

import android.app.Activity;
import android.os.Bundle;

public class DouwanPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
