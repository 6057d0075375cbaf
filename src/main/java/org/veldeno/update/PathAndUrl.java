/*
 * Static storage paths: the external storage root and a game resource folder beneath it.
 */
package org.veldeno.update;

import android.os.Environment;

public class PathAndUrl {

	public static String SDCARD_PATH=Environment.getExternalStorageDirectory().getPath();
	/**
	 * 「资源文件保存路径」
	 */
	public static String RESOURCES_PATH=SDCARD_PATH+"/tlbbgame/";

}
