/*
 * Stand-in for the Egame payment SDK (a billing service not in this tree): its result callback.
 */
package com.egame.webfee;

public interface EgameFeeResultListener {
	void egameFeeCancel();

	void egameFeeFailed();

	void egameFeeSucceed(int payType, int totalPrice, EgameFeeChannel channel);
}
