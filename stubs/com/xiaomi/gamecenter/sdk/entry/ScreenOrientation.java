/*
 * Stand-in for the Xiaomi game-centre SDK, a billing service not in this tree: the orientation of
 * its screens.
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	vertical
}
