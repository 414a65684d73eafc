/*
 * Runs an app update. onStartCommand takes a download URL and a target version from the intent. It
 * then either installs an archive already at a fixed path or starts a download. For a download,
 * DownloadCallback checks the result and posts it to UpdateHandler, which shows a toast and
 * installs. A bound client gets progress and the outcome by setting an UpdateListener through the
 * binder. listener, handler, apkFile and newestVersion are package-visible because those helper
 * classes read them.
 */
package com.zalratec.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.zalratec.ApiLevels;
import com.zalratec.ReaderApplication;
import com.zalratec.control.DownloadController;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.log.Logger;
import com.utils.storage.ConfigStorage;
import com.utils.storage.StorageState;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getName();

    public class UpdateBinder extends Binder {
        public void setListener(UpdateListener listener) {
            UpdateService.this.listener = listener;
        }
    }

    public interface UpdateListener {
        public void onDownloadFail();

        public void onDownloadSuccess();

        public void onProgress(int progress);
    }

    /**
     * Null until a client binds and sets it, so each use is null-checked.
     */
    UpdateListener listener = null;
    private DownloadController.DownloadListener downloadCallback = new com.zalratec.service.DownloadCallback(this);
    private int installedVersion = 0;
    File apkFile = null;
    private String downloadUrl = null;

    Handler handler = new UpdateHandler(this);
    int newestVersion = 0;

    /**
     * Valid only when the archive's versionCode reaches the target and its signatures match the
     * installed app's; any exception leaves it false. Example: target 12 accepts versionCode 12 or
     * 13 but not 11.
     */
    public boolean isApkVersionValid(String apkPath, int version) {
        boolean valid = false;
        try {
            PackageInfo info = getPackageManager().getPackageArchiveInfo(apkPath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            Logger.debug(TAG, "exist" + info.versionName + ":" + info.versionCode + "vs" + version);
            int existVersion = (info != null) ? info.versionCode : 0;
            valid = existVersion >= version && isSignedAsInstalled(info);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        return valid;
    }

    /**
     * Compares signatures as sets, so order and repeats don't matter. A missing, empty or
     * other-package archive fails before the installed package is queried.
     */
    private boolean isSignedAsInstalled(PackageInfo archive) throws PackageManager.NameNotFoundException {
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        if (installed.signatures == null || installed.signatures.length == 0) {
            return false;
        }
        return new HashSet<Signature>(Arrays.asList(installed.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all of them write the same listener field, so the last
        // one set wins.
        return new UpdateBinder();
    }

    @TargetApi(26)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 the service is moved to the foreground with a notification on a
        // low-importance channel.
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    getPackageName() + ".app_service", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, getPackageName() + ".app_service")
                    .setSmallIcon(R.drawable.ic_update_notify).build();
            startForeground(-789, notification);
        }
        installedVersion = ReaderApplication.getPackageInfo().versionCode;
        downloadUrl = intent.getStringExtra("downloadUrl");
        // Without a newestVersion extra the target is the installed version, so any same-signed
        // archive that is not older than the app passes.
        newestVersion = intent.getIntExtra("newestVersion", installedVersion);

        // The fixed file name means an earlier finished download is found and reused, and a new
        // download targets the same path.
        apkFile = new File(ConfigStorage.getInstance().getDownloadDir(), "new.apk");
        if (StorageState.isReady() && apkFile.exists() && apkFile.isFile()
                && isApkVersionValid(apkFile.getPath(), newestVersion)) {
            // The reuse path never downloads and stops the service right after handing the archive
            // to the installer.
            DensityUtils.installApk(this, apkFile);
            stopSelf();
        } else {
            DownloadController.getInstance().startDownload("package update",
                    new DownloadController.DownloadItem(downloadUrl, apkFile.getAbsolutePath()), downloadCallback);
        }
        // Redelivered after a restart, so intent is never null here.
        return START_REDELIVER_INTENT;
    }
}
