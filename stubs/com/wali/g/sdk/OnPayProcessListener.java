/*
 * Stand-in for the Wali game SDK (a billing service not in this tree): the answer of an online
 * payment.
 */
package com.wali.g.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
