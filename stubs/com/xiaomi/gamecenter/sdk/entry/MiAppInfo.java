/*
 * Stand-in for the Xiaomi game-centre SDK, a billing service not in this tree: the app's settings
 * that its screens follow.
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {

	private ScreenOrientation orientation;

	public ScreenOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}
}
