/*
 * Stand-in for the Wali game SDK (a billing service not in this tree): an online payment in WaBi.
 */
package com.wali.g.sdk.entry;

public class WaBuyInfoOnline {

	private String cpOrderId;
	private String cpUserInfo;
	private int waBi;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setWaBi(int waBi) {
		this.waBi = waBi;
	}

	public int getWaBi() {
		return waBi;
	}
}
