/*
 * Holds server URLs, storage paths, file suffixes and preference names used across the app. Each
 * value is computed once, when the class is first loaded, so the paths reflect the storage state
 * at that moment. Some fields are not final and can be changed at run time. Fields derived from
 * them keep the values they had at load time.
 */
package com.veldeno.version.util;

import android.os.Environment;

public class JoyConstants {
    public final static String SERVER_ROOT_URL = "http://10.80.10.182:8020/";
    public final static String FORUM_ROOT_URL = "http://10.80.10.182:8020"+"/forum";
    public final static String SERVER_VERSION_URL = SERVER_ROOT_URL;

    public final static boolean IS_DEBUG = false;

    /**
     * Read once at class load, so later changes to external storage are not reflected here.
     */
    public final static String SD_CARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
    
    public final static String PHONE_DATA_ROOT_PATH =Environment.getDataDirectory().getPath();

    /**
     * This holds the same value as PHONE_DATA_ROOT_PATH.
     */
    public final static String DATA_ROOT_PATH =Environment.getDataDirectory().getPath();

    public static int VERSIONCODE = 0;

    public final static int MAX_DENSITY = 240;

    public final static String JOY_SHARE_PERFERENCE = "joy_share";

    public final static String JOY_DIR_NAME = "tlbbgame";

    public final static String JOY_PIC_NAME = "Pic";

    public final static String JOY_CACHE_NAME = "Cache";

    public final static String JOY_APP_NAME = "App";

    /**
     * The trailing "/" lets subdirectory names be appended directly.
     */
    public final static String JOY_PATH = SD_CARD_ROOT_PATH+"/"+JOY_DIR_NAME+"/";

    //外存 配置目录
    public static String JOY_PIC_PATH = SD_CARD_ROOT_PATH+"/"+JOY_DIR_NAME+"/"+JOY_PIC_NAME+"/";
    /**
     * These start equal to the matching final *_SDCARD_PATH fields but can be reassigned, while
     * the final ones cannot.
     */
    public static String JOY_CACHE_PATH = SD_CARD_ROOT_PATH+"/"+JOY_DIR_NAME+"/"+JOY_CACHE_NAME+"/";
    public static String JOY_APP_PATH = SD_CARD_ROOT_PATH+"/"+JOY_DIR_NAME+"/"+JOY_APP_NAME+"/";

    public final static String JOY_PIC_SDCARD_PATH = JOY_PATH+JOY_PIC_NAME+"/";
    public final static String JOY_APP_SDCARD_PATH = JOY_PATH+JOY_APP_NAME+"/";
    public final static String JOY_CACHE_SDCARD_PATH = JOY_PATH+JOY_CACHE_NAME+"/";

    /**
     * The mount state is sampled once, so a card inserted or removed later is not detected through
     * this field.
     */
    public static boolean is_exists_sdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    public final static String DEVICE_KEY_NAME = "dk.pro";

    /**
     * 游戏url
     */
    public static String GAME_URL = SERVER_ROOT_URL+"?c=game&a=list";

    public static String USER_START_APP = SERVER_ROOT_URL+"?c=app2&a=start";

    public static String CONFIG_DIR_NAME = "config";

    public static String CONFIG_DIR_PATH = JoyConstants.JOY_PATH+JoyConstants.CONFIG_DIR_NAME+"/";

    /**
     * This is fixed from CONFIG_DIR_PATH at load, so reassigning CONFIG_DIR_PATH later does not
     * change it.
     */
    public final static String DEVICE_KEY_PATH = CONFIG_DIR_PATH + DEVICE_KEY_NAME;

    /**
     * Starts as null; nothing in this class assigns it.
     */
    public static String STORE_DIR = null;

    public static String ConfigAppend = ".ini";

    /**
     * DownThread's filter skips a package that has a sibling file with this suffix.
     */
    public static String SuspendAppend = ".sus";

    public static String DEAMON_SERVICE = "com.veldeno.version.service.VersionService";
}
