package com.zalratec;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalratec.control.ReadSettings;
import com.zalratec.utils.StatusBarUtils;
import com.utils.NetworkUtils;
import com.utils.config.Config;
import com.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application: keeps itself as the process-wide context, loads the saved settings and sets up
 * the image loader and the system bar sizes that the screens lay out with.
 */
public class ReaderApplication extends Application {
    private static final String TAG = ReaderApplication.class.getName();
    private static ReaderApplication instance;
    private static PackageInfo packageInfo;

    public static ReaderApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * This package's info, read once; an empty one if the package manager does not know it.
     */
    public static PackageInfo getPackageInfo() {
        if (packageInfo == null) {
            try {
                packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(TAG, e.getMessage());
                // Apart from packageName, every field keeps its default, e.g. versionName is null.
                packageInfo = new PackageInfo();
                packageInfo.packageName = instance.getPackageName();
            }
        }
        return packageInfo;
    }

    public static ApplicationInfo getAppInfo() {
        return instance.getApplicationInfo();
    }

    /**
     * Loads pictures from the network only when the "pictures on Wi-Fi only" setting allows it;
     * cached pictures still show.
     */
    private static class WifiOnlyImageDownloader extends BaseImageDownloader {
        WifiOnlyImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            if (Config.showPicOnlyInWifi && NetworkUtils.getNetworkType() != 1) {
                // The IOException makes the loader count this as a failed load. Pictures from its
                // caches need no network and still show.
                throw new IOException("pictures are shown on Wi-Fi only");
            }
            return super.getStreamFromNetwork(imageUri, extra);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run from the rest of onCreate can reach the context through
        // getInstance.
        instance = this;
        // Dropped so that getPackageInfo reads the package info afresh.
        packageInfo = null;

        ReadSettings.loadSettings();

        // The image loader is set up only once per process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .imageDownloader(new WifiOnlyImageDownloader(this)).build());
        }

        StatusBarUtils.statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        Config.statusBarHeight = StatusBarUtils.statusBarHeight;
        int navigationBarId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system has no such dimension, and the size is then 0.
        StatusBarUtils.navigationBarSize = navigationBarId > 0 ? getResources().getDimensionPixelSize(navigationBarId) : 0;
    }
}
