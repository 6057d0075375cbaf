/*
 * Stand-in for the Xiaomi game-centre SDK, a billing service not in this tree: the answer to a
 * card payment.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnCardPayProcessListener {
	void finishCardPayProcess(int code);
}
