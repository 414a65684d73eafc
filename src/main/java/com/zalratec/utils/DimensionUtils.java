/*
 * Reads screen size, density and orientation from the application's current display metrics and
 * configuration, all through the application singleton's resources, so the results follow the
 * current rotation. getDisplayMetrics is the one method that can instead ask the window manager
 * for the full display. getScreenSize adds the shared Config.statusBarHeight to one side.
 */
package com.zalratec.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalratec.ApiLevels;
import com.zalratec.ReaderApplication;
import com.utils.config.Config;

public class DimensionUtils {

    /**
     * Adds 0.5 toward the sign of the input before the int cast truncates, so values round half
     * away from zero. For example, 1.5dp at density 3 gives 4.5 + 0.5 = 5, and -1.5dp gives -4.5 -
     * 0.5 = -5.
     */
    public static int dpToPx(float dpVal) {
        float scale = ReaderApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + (dpVal >= 0 ? 1 : -1) * 0.5f);
    }

    public static int getScreenWidth() {
        return ReaderApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDensityDpi() {
        return ReaderApplication.getInstance().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Compares the current pixel sizes, while isPortrait reads the configuration. The two are
     * separate checks, and equal sides count as not landscape.
     */
    public static boolean isLandscape() {
        DisplayMetrics displayMetrics = ReaderApplication.getInstance().getResources().getDisplayMetrics();
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    public static boolean isPortrait() {
        return ReaderApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Min and max of the two sides give values that do not change when the device rotates.
     */
    public static int getShortSide() {
        DisplayMetrics displayMetrics = ReaderApplication.getInstance().getResources().getDisplayMetrics();
        return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static int getLongSide() {
        DisplayMetrics displayMetrics = ReaderApplication.getInstance().getResources().getDisplayMetrics();
        return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * On API 19 and later, getRealMetrics fills a fresh DisplayMetrics with the full display size.
     * Below that, it returns the resources' metrics object itself.
     */
    @TargetApi(19)
    public static DisplayMetrics getDisplayMetrics() {
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) ReaderApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getRealMetrics(dm);
            return dm;
        } else {
            return ReaderApplication.getInstance().getResources().getDisplayMetrics();
        }
    }

    /**
     * When Config.statusBarHeight is positive, it is added to the longer side, or to the width
     * when the sides are equal. For example, 1080x1794 with a height of 63 gives 1080x1857.
     */
    public static ScreenSize getScreenSize() {
        DisplayMetrics displaymetrics = ReaderApplication.getInstance().getResources().getDisplayMetrics();
        if (Config.statusBarHeight>0) {
            if (displaymetrics.heightPixels > displaymetrics.widthPixels) {
                return new ScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels + Config.statusBarHeight);
            } else {
                return new ScreenSize(displaymetrics.widthPixels + Config.statusBarHeight, displaymetrics.heightPixels);
            }
        }
        return new ScreenSize(displaymetrics.widthPixels, displaymetrics.heightPixels);
    }

    /**
     * Plain mutable holder of a width and height in pixels.
     */
    public static class ScreenSize {

        public int width, height;

        public ScreenSize(int w, int h) {
            this.width = w;
            this.height = h;
        }
    }
}
