/*
 * Stand-in for the Wali game SDK (a billing service not in this tree): the answer of a card
 * payment.
 */
package com.wali.g.sdk;

public interface OnCardPayProcessListener {
	void finishCardPayProcess(int code);
}
