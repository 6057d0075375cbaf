/*
 * Stand-in for the Weiyouxi pay SDK (a billing service not in this tree): the listener of its
 * server calls.
 */
package com.weiyouxi.android.sdk.util;

public class WyxAsyncRunner {

	public interface ResponseListener {
		void onComplete(String response);

		void onFail(Exception e);
	}
}
