/*
 * Stand-in for the Xiaomi game-centre SDK, a billing service not in this tree: the answer to an
 * online payment.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
