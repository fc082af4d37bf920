/*
 * Collects the app's fixed settings: server URLs built on one base address, folder and file names
 * for the image categories, numeric image type codes, and initConfig for global switches. The two
 * storage paths are computed once, when the class is initialized.
 */
package com.valrora.app.preventionsis.config;

import android.content.Context;

import com.app.tianwan.tianwanframe.utils.CrashHandler;
import com.app.tianwan.tianwanframe.utils.LogUtil;
import com.umeng.message.PushAgent;
import com.valrora.app.preventionsis.util.StorageUtil;

import java.io.File;

public class GlobalCfg {
    // Internet Services
    public static final boolean DEBUG_MODE = true;
    /**
     * Each network URL below is this base plus a suffix, so changing it moves all of them.
     */
    public static final String BASE_SEVER_URL = "http://203.0.113.10:8080/";
    public static final String INTERNET_PATH = BASE_SEVER_URL + "resources/upload/";
    public static final String JsonPath = BASE_SEVER_URL + "filetype/ajax";
    // 图片配置文件版本检测地址
    public static final String CHECK_UPLOAD_JSON = BASE_SEVER_URL + "resources/upload/intro/version.json";
    /**
     * Points to the same version file as CHECK_UPLOAD_JSON, but as a path relative to the base
     * URL.
     */
    public static final String UPLOAD_JSON = "resources/upload/intro/version.json";

    // Internal Storage Service
    public static final String FOLER_IMG_INTRO = "intro";
    public static final String FOLER_IMG_CHEAT = "cheat";
    public static final String FOLER_IMG_FIRE = "fire";
    public static final String FOLER_IMG_ROB = "rob";
    public static final String FOLER_IMG_STEAL = "steal";
    public static final String FOLER_IMG_SELFSAVE = "selfsave";
    public static final String FOLER_IMG_TERROR = "terror";
    /**
     * Order matches the IMG_TYPE codes, so FOLDERS[IMG_TYPE_FIRE] is "fire"; keep the two in step
     * when adding a category.
     */
    public static final String[] FOLDERS = {FOLER_IMG_INTRO, FOLER_IMG_CHEAT,
            FOLER_IMG_FIRE, FOLER_IMG_ROB, FOLER_IMG_STEAL, FOLER_IMG_SELFSAVE,FOLER_IMG_TERROR};

    public static final String TEMP_FOLDER = "temp";
    public static final String RES_FOLDER = "res";
    /**
     * These are not compile-time constants: StorageUtil.getAppFilePath() runs once during class
     * initialization, and its result at that moment stays fixed for the process.
     */
    public static final String FOLER_JSON = StorageUtil.getAppFilePath().getAbsolutePath() + File.separator + RES_FOLDER;
    public static final String FOLER_TEMP_JSON = StorageUtil.getAppFilePath().getAbsolutePath() + File.separator + TEMP_FOLDER;

    public static final String VERSION_DAT = "version.dat";
    public static final String IMG_CONFIG_INTRO = "intro_config.json";
    public static final String IMG_CONFIG_CHEAT = "cheat_config.json";
    public static final String IMG_CONFIG_FIRE = "fire_config.json";
    public static final String IMG_CONFIG_ROB = "rob_config.json";
    public static final String IMG_CONFIG_STEAL = "steal_config.json";
    public static final String IMG_CONFIG_TERROR = "terror_config.json";
    public static final String IMG_CONFIG_SELFSAVE = "selfsave_config.json";
    /**
     * Joined to a folder name, this suffix gives that folder's config file, e.g. "rob" +
     * IMG_CONFIG equals IMG_CONFIG_ROB.
     */
    public static final String IMG_CONFIG = "_config.json";

    // Image types
    public static final int IMG_TYPE_INTRO = 0;
    public static final int IMG_TYPE_CHEAT = 1;
    public static final int IMG_TYPE_FIRE = 2;
    public static final int IMG_TYPE_ROB = 3;
    public static final int IMG_TYPE_STEAL = 4;
    public static final int IMG_TYPE_SAVE_SELF=5;
    public static final int IMG_TYPE_TERROR=6;

    public static final String FROM_NETWORK = "fromNetWork";

    /**
     * Sets push debug output from DEBUG_MODE, sets LogUtil's level to V, and turns on crash log
     * saving.
     */
    public static void initConfig(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDebugMode(DEBUG_MODE);
        LogUtil.TOTAL_LEVEL = LogUtil.V;
        CrashHandler.SAVE_CRASH_LOG = true;
    }

}
