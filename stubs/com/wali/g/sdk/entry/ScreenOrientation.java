/*
 * Stand-in for the Wali game SDK (a billing service not in this tree): the orientation of its
 * screens.
 */
package com.wali.g.sdk.entry;

public enum ScreenOrientation {
	vertical
}
