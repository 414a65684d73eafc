/*
 * Keeps reader settings in the "readsetting" SharedPreferences file and mirrors the main ones in
 * static Config fields. loadSettings opens the file, copies stored values into Config and creates
 * the shared editor, whose presence marks the class as loaded; putValue loads first when needed.
 * Setters update Config and stage the value on that editor. The value reaches the file only when
 * applyEditor or a commit runs.
 */
package com.zalratec.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.ReaderApplication;
import com.zalratec.utils.PrefUtils;
import com.zalratec.utils.StringUtils;
import com.utils.DensityUtils;
import com.utils.LogUtils;
import com.utils.config.Config;

public class ReadSettings {

    private static SharedPreferences.Editor editor = null;
    private static final String TAG = ReadSettings.class.getName();

    /**
     * Each Config field keeps its current value when its key is missing. is-first-install is read
     * with a default of true and committed as false here, so only the first load after a fresh
     * install sees true. An exception is logged and skips the remaining reads.
     */
    public synchronized static void loadSettings() {
        try {
            preferences = ReaderApplication.getContext().getSharedPreferences("readsetting", Context.MODE_PRIVATE);
            editor = preferences.edit();

            Config.useGridView = preferences.getBoolean("bookshelf-use-gridview", Config.useGridView);
            Config.showPicOnlyInWifi = preferences.getBoolean("show-pic-only-in-wifi", Config.showPicOnlyInWifi);
            Config.fatAutoRemoveFlag = preferences.getBoolean("fat-auto-remove-flag", Config.fatAutoRemoveFlag);
            Config.fatAutoRemoveChapterNum = preferences.getInt("fat-auto-remove-chapter-num", Config.fatAutoRemoveChapterNum);

            Config.secretHideFlag = preferences.getBoolean("secret_hide_flag", Config.secretHideFlag);
            Config.secretPasswords = preferences.getString("secret_passwords", Config.secretPasswords);

            Config.firstInstall = preferences.getBoolean("is-first-install", true);

            editor.putBoolean("is-first-install", false);
            editor.commit();

        } catch (Exception ex) {
            LogUtils.Logger.error(TAG, ex.getMessage());
        }
    }

    private static boolean ensureInited() {
        if (!isInited()) {
            LogUtils.Logger.error(TAG, "config manager not inited!");
            return false;
        }

        return true;
    }

    public static void applyEditor() {
        if (editor != null) {
            editor.apply();
        }
    }

    public static String getSecretPasswords() {
        return Config.secretPasswords;
    }

    public static int getAutoRemoveChapterNum() {
        return Config.fatAutoRemoveChapterNum;
    }

    public static boolean isSecretHidden() {
        return Config.secretHideFlag;
    }

    /**
     * Falls back to an editor from getPreferences when loadSettings has not run. That also makes
     * isInited true without loading Config.
     */
    public static SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPreferences().edit();
        }

        return editor;
    }

    /**
     * A stored 0 means unset. The first call stores the current time and applies it at once, so
     * later calls return that same first value.
     */
    public static long getFirstRequestTime() {
        final String KEY = "first-request-timestamp";
        long ts = getPreferences().getLong(KEY, 0);
        if (ts == 0) {
            ts = System.currentTimeMillis();
            putValue(KEY, ts);
            applyEditor();
        }

        return ts;
    }

    /**
     * The APK signature is cached under its key, with "0" when none is found; that put is staged
     * only and not applied here. The returned value is a DensityUtils digest of the signature, the
     * current millis, the package name and the version code, so it differs between calls.
     */
    public static String getSignedSignature(Context context) {
        final String KEY = "apk-sign-info";
        String sign = getPreferences().getString(KEY, "");
        if (StringUtils.isEmpty(sign)) {
            sign = DensityUtils.getSignature(ReaderApplication.getContext());
            if (StringUtils.isEmpty(sign)) {
                sign = "0";
            }

            putValue(KEY, sign);
        }

        // sign|ts|pkg|versionCode
        sign = new StringBuilder().append(sign).append("|").append(System.currentTimeMillis()).append("|")
                .append(context.getPackageName()).append("|")
                .append(ReaderApplication.getPackageInfo().versionCode).toString();

        sign = DensityUtils.digest(sign);
        return sign;
    }

    private static SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = ReaderApplication.getContext().getSharedPreferences("readsetting", Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * Defaults to true when the key was never written.
     */
    public static boolean isInUea() {
        String KEY = "is-in-uea";
        return getPreferences().getBoolean(KEY, true);
    }

    public static boolean isInited() {
        return editor != null;
    }

    /**
     * Loads the settings first when the editor is missing. A value that PrefUtils rejects is only
     * logged.
     */
    public static void putValue(String stKey, Object obValue) {
        if (!ensureInited()) {
            loadSettings();
        }

        if (!PrefUtils.putValue(getEditor(), stKey, obValue)) {
            LogUtils.Logger.error(TAG, "config manager set invalue value for key:" + stKey);
        }
    }

    public static void setInUea(boolean flag) {
        String KEY = "is-in-uea";
        putValue(KEY, flag);
    }

    public static void setSecretPasswords(String passwords) {
        Config.secretPasswords = passwords;
        putValue("secret_passwords", Config.secretPasswords);
    }

    public static void setAutoRemoveChapterNum(int chapterNum) {
        Config.fatAutoRemoveChapterNum = chapterNum;
        putValue("fat-auto-remove-chapter-num", Config.fatAutoRemoveChapterNum);
    }

    public static void setSecretHidden(boolean newValue) {
        Config.secretHideFlag = newValue;
        putValue("secret_hide_flag", Config.secretHideFlag);
    }

    public static void setUseGridView(boolean newValue) {
        Config.useGridView = newValue;
        putValue("bookshelf-use-gridview", Config.useGridView);
    }

    public static void setShowPicOnlyInWifi(boolean newValue) {
        Config.showPicOnlyInWifi = newValue;
        putValue("show-pic-only-in-wifi", Config.showPicOnlyInWifi);
    }
}
