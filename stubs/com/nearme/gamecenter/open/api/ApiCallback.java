/*
 * Stand-in for the OPPO (nearme) game-centre SDK, a billing service not in this tree: the answer
 * to a payment or a recharge.
 */
package com.nearme.gamecenter.open.api;

public interface ApiCallback {
	void onSuccess(String resultMsg, int resultCode);

	void onFailure(String resultMsg, int resultCode);
}
