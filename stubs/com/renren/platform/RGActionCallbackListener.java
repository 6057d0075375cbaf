/*
 * Stand-in for the Renren games platform SDK, a billing service not in this tree: its callbacks.
 */
package com.renren.platform;

public interface RGActionCallbackListener {

	interface OnRechargeListener {
		void rechargeDone(int resultCode);
	}
}
