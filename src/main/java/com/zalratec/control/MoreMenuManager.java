package com.zalratec.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.zalratec.ReaderApplication;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.UrlConfig;
import com.utils.log.Logger;
import com.utils.net.http.HttpUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Checks UPDATE_INFO_URL for a newer version and keeps what the more menu shows about it: the
 * dot on the more button (until the settings were opened once for this version) and the point
 * in the settings while an update is available. Listeners hear the results; see
 * stubs/api-update.md for the server's answer.
 */
public class MoreMenuManager {
    private static final String TAG = MoreMenuManager.class.getName();
    private static final String KEY_SETTING = "update_show_in_setting";
    private static MoreMenuManager instance;

    /**
     * type 3: forced update (the app closes unless it updates), 4: optional update, 5: open the
     * update screen at once; url is the APK, version its versionCode.
     */
    public static class UpdateInfo {
        public int type;
        public String content;
        public String url;
        public int version;
    }

    /**
     * Every result goes to every listener; each overrides only what it handles.
     */
    public interface MoreMenuListener {
        default void onEnableMoreMenu(boolean enable) {
        }

        default void onUpdateDialogShow(String msg, boolean cancelable) {
        }

        default void onUpdateMessage(String message) {
        }

        default void onUpdateInfo(UpdateInfo updateInfo) {
        }

        default void onUpdateCancel() {
        }

        default void onUpdateAvailable(UpdateInfo updateInfo) {
        }

        default void onUpdateFailed(String error) {
        }

        default void onNoUpdate() {
        }
    }

    private final Context context;
    private final SharedPreferences preferences;
    private final ArrayList<MoreMenuListener> listeners = new ArrayList<>();
    private UpdateInfo updateInfo;
    private boolean autoChecked = false;
    private CheckTask checkTask;

    private MoreMenuManager(Context context) {
        // Only the application context is kept, so this process-wide singleton holds no activity.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("moremenu", Context.MODE_PRIVATE);
    }

    public static synchronized MoreMenuManager getInstance(Context context) {
        if (instance == null) {
            instance = new MoreMenuManager(context);
        }
        return instance;
    }

    /**
     * Adds a listener. With autoCheck the first such call of the process starts the update check
     * whose result may ask for the update dialog or (onUpdateInfo) the update screen; a listener
     * that comes later hears a known update at once, the dialog only when it has not shown it
     * yet (dialogShown), the screen not again.
     */
    public void addListener(boolean autoCheck, MoreMenuListener listener, boolean dialogShown) {
        // A listener is stored once, but every call still replays the known update to it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A known update is replayed to this listener: the dot state always, the dialog only with
        // autoCheck and not yet shown. onUpdateInfo is never repeated here.
        if (updateInfo != null) {
            listener.onEnableMoreMenu(isMoreMenuEnabled());
            if (autoCheck && !dialogShown) {
                announceUpdate(listener);
            }
        }
        // autoChecked is never reset, so only the first autoCheck call in the process starts a
        // check. Later listeners rely on the stored result.
        if (autoCheck && !autoChecked) {
            autoChecked = true;
            check(false);
        }
    }

    public void removeListener(MoreMenuListener listener) {
        listeners.remove(listener);
    }

    /**
     * Checks now on the user's request: the result comes as onUpdateAvailable, onNoUpdate or
     * onUpdateFailed.
     */
    public void show(boolean autoCheck, View anchor, boolean dialogShown) {
        // manual is the inverse of autoCheck. Only a manual check reports onNoUpdate and
        // onUpdateFailed.
        check(!autoCheck);
    }

    /**
     * True while an update is known that the settings have not been opened for.
     */
    public boolean isMoreMenuEnabled() {
        // updateInfo.version is read only after hasNewItems, so with no known update this is
        // false. The flag is stored per version, e.g. update_show_in_setting42, so each newer
        // version shows the dot again.
        return hasNewItems() && !preferences.getBoolean(KEY_SETTING + updateInfo.version, false);
    }

    /**
     * True while a newer version is available.
     */
    public boolean hasNewItems() {
        return updateInfo != null;
    }

    /**
     * Records that the item with this key was seen for the known update.
     */
    public void markShown(String key) {
        if (updateInfo == null) {
            return;
        }
        // The key gets the version appended, matching the lookup in isMoreMenuEnabled.
        preferences.edit().putBoolean(key + updateInfo.version, true).apply();
        boolean enabled = isMoreMenuEnabled();
        // Iterating a copy lets a listener add or remove listeners inside its callback.
        for (MoreMenuListener listener : new ArrayList<>(listeners)) {
            listener.onEnableMoreMenu(enabled);
        }
    }

    /**
     * Adds the known update's APK URL and version for the update screen and its service.
     */
    public Intent wrapIntent(Intent intent) {
        if (updateInfo != null) {
            intent.putExtra("downloadUrl", updateInfo.url);
            intent.putExtra("newestVersion", updateInfo.version);
        }
        return intent;
    }

    public Intent buildIntent(Intent intent) {
        return wrapIntent(intent);
    }

    private void announceUpdate(MoreMenuListener listener) {
        // Type 3 shows a dialog that cannot be cancelled and type 4 one that can. Type 5 gets no
        // dialog; it reaches listeners only through onUpdateInfo.
        if (updateInfo.type == 3 || updateInfo.type == 4) {
            listener.onUpdateDialogShow(updateInfo.content, updateInfo.type == 4);
        }
    }

    private void check(boolean manual) {
        // At most one check runs at a time. A second automatic request is dropped; a manual one
        // only marks the running task as manual.
        if (DensityUtils.isIdle(checkTask)) {
            checkTask = new CheckTask(manual);
            DensityUtils.execute(checkTask);
        } else if (manual) {
            // the running check answers the user's request too
            checkTask.manual = true;
        }
    }

    /**
     * Null when the answer offers nothing newer than the installed version.
     */
    static UpdateInfo parseUpdateInfo(String json, int installedVersion) throws Exception {
        JSONObject object = new JSONObject(json);
        UpdateInfo info = new UpdateInfo();
        info.type = object.optInt("type", 0);
        info.content = object.optString("content", "");
        info.url = object.optString("url", "");
        info.version = object.optInt("version", 0);
        // Missing fields default to 0 or "", and then fail this test. Only types 3 to 5 with a
        // non-empty url and a newer version pass. With installed version 41, an answer of version
        // 41 gives null.
        if (info.type < 3 || info.type > 5 || info.version <= installedVersion || StringUtils.isEmpty(info.url)) {
            return null;
        }
        return info;
    }

    private void onChecked(boolean manual, boolean success, UpdateInfo info) {
        // The list is copied before any callback runs, so a listener may change the listeners
        // while being notified.
        ArrayList<MoreMenuListener> targets = new ArrayList<>(listeners);
        // A failed check keeps the previous updateInfo and dot state. Only a manual check tells
        // listeners about the failure.
        if (!success) {
            if (manual) {
                String error = context.getString(R.string.update_check_fail);
                for (MoreMenuListener listener : targets) {
                    listener.onUpdateFailed(error);
                }
            }
            return;
        }
        // A successful check always replaces updateInfo, even with null, which clears the dot and
        // the settings point.
        updateInfo = info;
        boolean enabled = isMoreMenuEnabled();
        for (MoreMenuListener listener : targets) {
            listener.onEnableMoreMenu(enabled);
            if (info == null) {
                if (manual) {
                    listener.onNoUpdate();
                }
            } else {
                // An automatic result goes out as onUpdateInfo plus the dialog. A manual one goes
                // out only as onUpdateAvailable.
                listener.onUpdateMessage(info.content);
                if (manual) {
                    listener.onUpdateAvailable(info);
                } else {
                    listener.onUpdateInfo(info);
                    announceUpdate(listener);
                }
            }
        }
    }

    private class CheckTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Not final: check() can make a running task manual before its result is delivered.
         */
        private boolean manual;
        private UpdateInfo info;

        CheckTask(boolean manual) {
            this.manual = manual;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String json = HttpUtils.getString(UrlConfig.getInstance().getUrlWithParams("UPDATE_INFO_URL"));
                if (StringUtils.isEmpty(json)) {
                    return false;
                }
                // A malformed answer throws and counts as a failed check, the same as an empty
                // one.
                info = parseUpdateInfo(json, ReaderApplication.getPackageInfo().versionCode);
                return true;
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // AsyncTask runs onPostExecute on the main thread, so listeners are always called
            // there.
            onChecked(manual, success, info);
        }
    }
}
