/*
 * Stand-in for the PKGame SDK (a billing service not in this tree): the answer to a prop purchase.
 */
package com.pkgame.sdk.module.launch;

public interface OnBuyPropListener {
	void onBuyPropResultListener(boolean isSuccess, String buyType);
}
