/*
 * Stand-in for the cocos2d-x engine's host activity, which is not in this tree: an Activity with the
 * members the game's classes call. The engine's native side (the game's library) is not here.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	private static boolean openMusic = true;
	private String packageName;

	public static void setOpenmusic(boolean open) {
		openMusic = open;
	}

	/** Hands the resource folder to the engine's native side. */
	public static native void nativeSetStoragePath(String path);

	protected void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
