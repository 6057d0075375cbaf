/*
 * Holds the server base address and three request URLs built from it.
 */
package com.veldeno.game;

public class NetConstant {

	/**
	 * 是否是台湾版本
	 */
	public static boolean isTaiWanVersions = false;

	// 正式服务器地址
	public static String MAIN_URL = "http://gamedata.example/wxol/";

	/**
	 * These are concatenated once at class load, so reassigning MAIN_URL later leaves them
	 * unchanged.
	 */
	public static String VERSION_URL = MAIN_URL + "version.php";

	public static String APK_URL = MAIN_URL + "apk.php";

	public static String INFO_URL = MAIN_URL + "res.php?reqType=";
}
