/*
 * Holds process-wide settings as public static fields that other code reads and assigns directly.
 * The defaults shown apply until something changes them.
 */
package com.utils.config;

import com.zalratec.uc.UcConstants;

public class Config {
    public static boolean enabled = false;

    public static int retryCount = 2;

    public static int timeout = 150;

    public static int mode = 0;

    /**
     * Set from the stored ad config whenever an AdConfigHolder is built; a forced config may
     * replace a true value, otherwise the value only goes from false to true.
     */
    public static boolean priorityTag = false;

    public static boolean prioritySearch = false;

    public static boolean debug = false;

    public static boolean useCache = false;

    public static boolean showAds = false;

    public static int pageSize = 10;

    public static boolean nightMode = false;

    public static String userAgent = "";

    public static boolean loggedIn = false;

    /**
     * Build-time switch of UrlConfig's api base (a LAN test server); runs keep it off and point the
     * app at other servers through UrlConfig's stored overrides.
     */
    public static final boolean DEBUG = false;

    public static boolean storeFirst = false;

    public static boolean bookSearchFirst = false;

    public static boolean privacyAlertEnabled = true;

    public static boolean useGridView = true;

    public static boolean showPicOnlyInWifi = false;

    public static boolean fatAutoRemoveFlag = false;

    public static int fatAutoRemoveChapterNum = 100;

    public static boolean secretHideFlag = true;

    public static String secretPasswords = "";

    public static boolean firstInstall = false;

    public static int maxBookshelfCount = 200;

    public static int statusBarHeight = 0;

    public enum FROM_ENUM {
        FROM_OTHER,
        FROM_BOOKSHELF,
        FROM_CONTENT,
        FROM_SEARCH,
        FROM_BANGDAN,
        FROM_COMMUNITY,
        FROM_CATE
    };

    /**
     * Copied from UcConstants when Config is initialized and final, so these two cannot change at
     * run time.
     */
    public static final int ucAppId = UcConstants.appId;
    public static final boolean ucFlag = UcConstants.flag;
}
