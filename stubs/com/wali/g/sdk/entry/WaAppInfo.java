/*
 * Stand-in for the Wali game SDK (a billing service not in this tree): the game's settings in
 * the SDK.
 */
package com.wali.g.sdk.entry;

public class WaAppInfo {

	private ScreenOrientation orientation = ScreenOrientation.vertical;

	public ScreenOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}
}
