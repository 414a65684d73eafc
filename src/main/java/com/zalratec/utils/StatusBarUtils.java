/*
 * Sets up status-bar and navigation-bar overlays and display-cutout handling. A StatusBarUtils
 * instance works out whether its window is translucent from theme attributes and window flags,
 * builds a SystemBarConfig with the bar sizes, and adds hidden mask views to the decor view.
 * setStatusBarColor and setDialogStatusBarColor first set the translucent flag, so the constructor
 * sees it, then show the status-bar mask and set its background. applyNotchCompatToWindow lets a
 * window draw into the cutout on API 27 and up and records notchHeight.
 */
package com.zalratec.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;

import com.zalratec.ApiLevels;
import com.utils.DensityUtils;
import com.utils.config.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class StatusBarUtils {

    /**
     * Black at alpha 153 of 255, about 60% opacity, used as both masks' first background.
     */
    public static final int maskColor = Color.argb(153, 0, 0, 0);

    /**
     * Measured once when the application starts (getStatusBarHeight and the system's
     * navigation_bar_height); 0 until then.
     */
    public static int statusBarHeight = 0;
    public static int navigationBarSize = 0;

    // "qemu.hw.mainkeys" overrides whether the navigation bar is shown ("1" = hardware keys, "0" = navigation bar)
    private static String hwMainKeys;

    static {
        // Reads the property through the hidden SystemProperties.get by reflection. Any failure
        // leaves hwMainKeys null, and below API 19 it is never read, so checkNavigationBar then
        // relies only on the system resource.
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            try {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                Method method = SystemProperties.getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                hwMainKeys = (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                hwMainKeys = null;
            }
        }
    }

    /**
     * Built once in the constructor, so its sizes and its portrait flag reflect the orientation at
     * that moment.
     */
    private final SystemBarConfig systemBarConfig;

    /**
     * translucentStatus decides whether statusBarMask is created. The mask setters check it first,
     * because the mask stays null when it is false. translucentNavigation is forced to false when
     * no navigation bar is found.
     */
    private boolean translucentStatus, translucentNavigation;

    private View statusBarMask, navBarMask;

    /**
     * Reads translucency from the activity's theme and then from the window flags, where either
     * source can turn it on. It builds the bar config, then adds the masks. Below API 19, both
     * stay false and no mask is added.
     */
    @TargetApi(19)
    public StatusBarUtils(final Activity activity, boolean fitContentView) {
        Window window = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus, android.R.attr.windowTranslucentNavigation});
            try {
                translucentStatus = a.getBoolean(0, false);
                translucentNavigation = a.getBoolean(1, false);
            } finally {
                a.recycle();
            }
            WindowManager.LayoutParams winParams = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if ((winParams.flags & bits) != 0) {
                translucentStatus = true;
            }
            bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            if ((winParams.flags & bits) != 0) {
                translucentNavigation = true;
            }
        }

        systemBarConfig = new SystemBarConfig(window, translucentStatus, translucentNavigation);

        // Without a navigation bar its size is 0, so this stops a zero-size navigation mask and a
        // right margin on the status mask.
        if (!systemBarConfig.hasNavigationBar()) {
            translucentNavigation = false;
        }

        if (decorViewGroup != null) {
            if (translucentStatus) {
                if (fitContentView) {
                    try {
                        // Assumes the decor's first child is a LinearLayout holding the content
                        // FrameLayout at index 1. Any other layout throws, and the exception is
                        // ignored, so only the decor view is set to fit system windows.
                        FrameLayout contentFrameLayout = (FrameLayout) (((LinearLayout) decorViewGroup.getChildAt(0)).getChildAt(1));
                        View contentView = contentFrameLayout.getChildAt(0);
                        contentView.setFitsSystemWindows(true);
                    } catch (Exception e) {
                    }
                }
                decorViewGroup.setFitsSystemWindows(true);
                addStatusBarMask(activity, decorViewGroup);
            }
            if (translucentNavigation) {
                addNavigationBarMask(activity, decorViewGroup);
            }
        }
    }

    /**
     * Same steps as the activity constructor for any window, such as a dialog's, with the
     * attributes taken from the given context and no content-view fitting.
     */
    @TargetApi(19)
    public StatusBarUtils(Context context, Window window) {
        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus, android.R.attr.windowTranslucentNavigation});
            try {
                translucentStatus = a.getBoolean(0, false);
                translucentNavigation = a.getBoolean(1, false);
            } finally {
                a.recycle();
            }
            WindowManager.LayoutParams plp = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if ((plp.flags & bits) != 0) {
                translucentStatus = true;
            }
            bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            if ((plp.flags & bits) != 0) {
                translucentNavigation = true;
            }
        }

        systemBarConfig = new SystemBarConfig(window, translucentStatus, translucentNavigation);

        if (!systemBarConfig.hasNavigationBar()) {
            translucentNavigation = false;
        }

        if (decorViewGroup != null) {
            if (translucentStatus) {
                decorViewGroup.setFitsSystemWindows(true);
                addStatusBarMask(context, decorViewGroup);
            }
            if (translucentNavigation) {
                addNavigationBarMask(context, decorViewGroup);
            }
        }
    }

    /**
     * Setting the translucent flag before building the instance is what makes the constructor
     * create the status-bar mask. Without it, the visibility and resource calls below do nothing.
     * Below API 19, they always do nothing.
     */
    @TargetApi(23)
    public static void setStatusBarColor(Activity act, int colorId) {
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(act.getWindow(), true);
        }
        StatusBarUtils mTintManager = new StatusBarUtils(act, true);
        mTintManager.setStatusBarMaskVisible(true);
        // The brand helpers run in order, and the second runs only if the first returns false.
        // When neither succeeds on API 23 and up, SYSTEM_UI_FLAG_VISIBLE, which is 0, clears every
        // system UI visibility flag on the decor view.
        if (!(setMeizuDarkStatusBar(act.getWindow()) || setMiuiDarkStatusBar(act.getWindow())) && ApiLevels.getSdkInt() >= Build.VERSION_CODES.M) {
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        mTintManager.setStatusBarMaskResource(colorId);
    }

    /**
     * Acts only when the lowercased Build.BRAND equals the literal. It reads a flag value from a
     * hidden class by reflection and calls setExtraFlags with 0 and that flag. It returns true
     * only when every reflective step succeeds, and any exception gives false.
     */
    public static boolean setMiuiDarkStatusBar(Window window) {
        boolean result = false;
        if (Build.BRAND.toLowerCase(Locale.getDefault()).equals("xiaomi")) {
            if (window != null) {
                try {
                    Class clazz = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    int darkModeFlag = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(clazz);
                    Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                    extraFlagField.invoke(window, 0, darkModeFlag);
                    result = true;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Acts only on the matching brand. It reads a bit from a hidden static field, clears that bit
     * in the window attributes' hidden meizuFlags field, and reapplies the attributes. It returns
     * false on any reflective failure.
     */
    public static boolean setMeizuDarkStatusBar(Window window) {
        boolean result = false;
        if (Build.BRAND.toLowerCase(Locale.getDefault()).equals("meizu")) {
            if (window != null) {
                try {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                    darkFlag.setAccessible(true);
                    meizuFlags.setAccessible(true);
                    int bit = darkFlag.getInt(null);
                    int value = meizuFlags.getInt(lp);
                    value = value & ~bit;
                    meizuFlags.setInt(lp, value);
                    window.setAttributes(lp);
                    result = true;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * The mask setup runs only on API 19 and up. The later API 21 branch runs after it, so with
     * bgTransparent it clears the translucent flags that were just set.
     */
    @TargetApi(23)
    public static void setDialogStatusBarColor(Dialog dialog, int colorId, boolean bgTransparent) {
        Window window = dialog.getWindow();
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(dialog.getWindow(), true);
            StatusBarUtils mTintManager = new StatusBarUtils(dialog.getContext(), window);
            mTintManager.setStatusBarMaskVisible(true);
            if (!(setMeizuDarkStatusBar(dialog.getWindow()) || setMiuiDarkStatusBar(dialog.getWindow())) && ApiLevels.getSdkInt() >= Build.VERSION_CODES.M) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            mTintManager.setStatusBarMaskResource(colorId);
        }

        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            // Swaps translucency for a fully transparent system-drawn status bar with the layout
            // extended under the bars. The mask view stays in the decor view.
            if (bgTransparent) {
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                window.clearFlags(flagTranslucentStatus | flagTranslucentNavigation);

                int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                window.getDecorView().setSystemUiVisibility(flag);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Lets the content run under a translucent status bar. Does nothing below 19.
     */
    public static void setTranslucent(Activity activity) {
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(activity.getWindow(), true);
        }
    }

    /**
     * Changes only the translucent-status bit and keeps the window's other flags. Passing false
     * clears the bit.
     */
    @TargetApi(19)
    private static void setTranslucentFlag(Window window, boolean on) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    /**
     * Starts GONE with the mask color. When a navigation mask sits on the right side, the right
     * margin keeps the two masks from overlapping.
     */
    private void addStatusBarMask(Context context, ViewGroup decorViewGroup) {
        statusBarMask = new View(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, systemBarConfig.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        if (translucentNavigation && !systemBarConfig.isLargeScreen()) {
            params.rightMargin = systemBarConfig.getNavigationBarWidth();
        }
        statusBarMask.setLayoutParams(params);
        statusBarMask.setBackgroundColor(maskColor);
        statusBarMask.setVisibility(View.GONE);
        decorViewGroup.addView(statusBarMask);
    }

    /**
     * When isLargeScreen is true, the mask spans the bottom at the navigation bar's height.
     * Otherwise, it sits on the right edge at the navigation bar's width, for example a phone held
     * in landscape.
     */
    private void addNavigationBarMask(Context context, ViewGroup decorViewGroup) {
        navBarMask = new View(context);
        LayoutParams params = null;
        if (systemBarConfig.isLargeScreen()) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, systemBarConfig.getNavigationBarHeight());
            params.gravity = Gravity.BOTTOM;
        } else {
            params = new LayoutParams(systemBarConfig.getNavigationBarWidth(), LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
        }

        navBarMask.setLayoutParams(params);
        navBarMask.setBackgroundColor(maskColor);
        navBarMask.setVisibility(View.GONE);
        decorViewGroup.addView(navBarMask);
    }

    /**
     * The resource background replaces maskColor. This needs translucentStatus, because otherwise
     * the mask is null and the call does nothing.
     */
    public void setStatusBarMaskResource(int resId) {
        if (translucentStatus) {
            statusBarMask.setBackgroundResource(resId);
        }
    }

    public void setStatusBarMaskVisible(boolean visible) {
        if (translucentStatus) {
            statusBarMask.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 0 means not yet measured. Each path sets it only while it is still 0, so the first value
     * measured is kept.
     */
    public static int notchHeight = 0;

    public static void applyNotchCompat(Activity activity) {
        applyNotchCompatToWindow(activity.getWindow());
    }

    /**
     * Does nothing below API 27. On API 28 and up, it uses the standard short-edges cutout mode.
     * On API 27, it goes by brand, and each brand path checks for a notch before touching the
     * window. Exceptions in the reflective steps are swallowed.
     */
    @TargetApi(17)
    public static void applyNotchCompatToWindow(Window window) {
        if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.O_MR1) {
            if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.P) {
                try {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                    // The height is derived from Config.statusBarHeight, not from a cutout query.
                    // For example, 72 minus a dp2px(5f) of 15 gives 57. Anything at or below 0
                    // becomes 0.
                    if (notchHeight == 0) {
                        notchHeight = Config.statusBarHeight - DensityUtils.dp2px(5f);
                        if (notchHeight <= 0) {
                            notchHeight = 0;
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                Context context = window.getContext();
                String brand = Build.BRAND.toLowerCase(Locale.getDefault());
                if (brand.equals("huawei")) {
                    if (hasHuaweiNotch(context)) {
                        // When this secure setting is 1, the branch does nothing, so neither the
                        // flag nor notchHeight is set.
                        if (Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 1) {
                        } else {
                            try {
                                WindowManager.LayoutParams lp = window.getAttributes();
                                Class c = Class.forName("com.huawei.android.view.LayoutParamsEx");
                                Constructor con = c.getConstructor(WindowManager.LayoutParams.class);
                                Object paramsEx = con.newInstance(lp);
                                Method method = c.getMethod("addHwFlags", int.class);
                                method.invoke(paramsEx, 0x00010000);
                                if (notchHeight == 0) {
                                    notchHeight = getStatusBarHeight(context);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (brand.equals("xiaomi")) {
                    if (hasXiaomiNotch()) {
                        // A global setting of 1 likewise leaves the window and notchHeight
                        // untouched.
                        if (Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1) {
                        } else {
                            try {
                                int notchSupportFlag = 0x00000100 | 0x00000200 | 0x00000400;
                                Method method = Window.class.getMethod("addExtraFlags", int.class);
                                method.invoke(window, notchSupportFlag);
                                if (notchHeight == 0) {
                                    notchHeight = getStatusBarHeight(context);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (brand.equals("oppo")) {
                    // This brand path and the next one only record notchHeight and make no change
                    // to the window.
                    if (hasOppoNotch(context)) {
                        if (notchHeight == 0) {
                            notchHeight = getStatusBarHeight(context);
                        }
                    }
                } else if (brand.equals("vivo")) {
                    if (hasVivoNotch(context)) {
                        if (notchHeight == 0) {
                            notchHeight = getStatusBarHeight(context);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls a static vendor method by reflection. A missing class or method, or any other
     * exception, gives false.
     */
    private static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class c = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = c.getMethod("hasNotchInScreen");
            ret = (boolean) method.invoke(c);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Reads an integer system property through reflection and returns true only when it equals 1.
     */
    private static boolean hasXiaomiNotch() {
        boolean ret = false;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("getInt", String.class, int.class);
            ret = (int) method.invoke(c, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Asks the package manager for a vendor feature name and returns false if the query throws.
     */
    private static boolean hasOppoNotch(Context context) {
        boolean ret = false;
        try {
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Calls a vendor feature check by reflection with a fixed argument and returns false on any
     * failure.
     */
    private static boolean hasVivoNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class c = cl.loadClass("android.util.FtFeature");
            Method method = c.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(c, 0x00000020);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * A missing resource or a zero size gives dp2px(20). A size above dp2px(30) is replaced by
     * dp2px(25). Anything else is reduced by dp2px(5) and floored at 1. For example, 72px with a
     * dp2px(5) of 15 gives 57.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int statusBarHeightID = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarHeightID > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightID);
        }
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtils.dp2px(20);
        } else if (statusBarHeight > DensityUtils.dp2px(30)) {

            statusBarHeight = DensityUtils.dp2px(25);
        } else {
            statusBarHeight = statusBarHeight - DensityUtils.dp2px(5);
            if (statusBarHeight < 0) {
                statusBarHeight = 1;
            }
        }
        return statusBarHeight;
    }

    /**
     * Immutable snapshot of bar sizes and screen shape, taken from the window's resources and
     * display when constructed.
     */
    public static class SystemBarConfig {

        private final int statusBarHeight;

        private final int actionBarHeight;

        private final boolean hasNavigationBar;

        private final int navigationBarHeight;

        private final int navigationBarWidth;

        private final boolean portrait;

        private final float smallestWidthDp;

        private final boolean translucentStatus, translucentNavigation;

        /**
         * portrait has to be set before computeNavigationBarHeight runs, because that method picks
         * the portrait or landscape dimension by it.
         */
        public SystemBarConfig(Window window, boolean translucentStatus, boolean translucentNavigation) {
            Context ctx = window.getContext();
            Resources res = ctx.getResources();
            portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            smallestWidthDp = computeSmallestWidthDp(window);
            statusBarHeight = getDimenPixelSize(res, "status_bar_height");
            actionBarHeight = computeActionBarHeight(window.getContext());
            navigationBarHeight = computeNavigationBarHeight(window.getContext());
            navigationBarWidth = computeNavigationBarWidth(window.getContext());
            // The navigation bar counts as present only when its height resource resolved to a
            // positive size.
            hasNavigationBar = navigationBarHeight > 0;
            this.translucentStatus = translucentStatus;
            this.translucentNavigation = translucentNavigation;
        }

        @TargetApi(14)
        private int computeActionBarHeight(Context context) {
            int result = 0;
            if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TypedValue tv = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                result = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
            return result;
        }

        /**
         * Returns 0 when the framework has no dimension by that name.
         */
        private int getDimenPixelSize(Resources res, String resName) {
            int resId = res.getIdentifier(resName, "dimen", "android");
            return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
        }

        @TargetApi(14)
        private int computeNavigationBarHeight(Context context) {
            int result = 0;
            if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkNavigationBar(context)) {
                Resources res = context.getResources();
                // The landscape height resource is used when the configuration is not portrait.
                String dimenKey = portrait ? "navigation_bar_height" : "navigation_bar_height_landscape";
                result = getDimenPixelSize(res, dimenKey);
            }
            return result;
        }

        @TargetApi(14)
        private int computeNavigationBarWidth(Context context) {
            int result = 0;
            if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && checkNavigationBar(context)) {
                Resources res = context.getResources();
                result = getDimenPixelSize(res, "navigation_bar_width");
            }
            return result;
        }

        /**
         * Uses the real display size on API 17 and up, and the app-area size below that. For
         * example, 1080x1920 at density 3 gives 360 by 640dp, so the result is 360.
         */
        @TargetApi(17)
        private float computeSmallestWidthDp(Window window) {
            float dp;
            DisplayMetrics dm = new DisplayMetrics();
            if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                window.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            } else {
                window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            }
            float widthDp = dm.widthPixels / dm.density;
            float heightDp = dm.heightPixels / dm.density;
            dp = Math.min(widthDp, heightDp);
            return dp;
        }

        /**
         * Starts from the framework's config_showNavigationBar. The qemu.hw.mainkeys property then
         * overrides it, with "1" forcing false and "0" forcing true. When that resource does not
         * exist, a permanent menu key means there is no navigation bar.
         */
        @TargetApi(14)
        private boolean checkNavigationBar(Context context) {
            boolean result = false;
            if (ApiLevels.getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Resources res = context.getResources();
                int resId = res.getIdentifier("config_showNavigationBar", "bool", "android");
                if (resId != 0) {
                    result = res.getBoolean(resId);
                    if ("1".equals(hwMainKeys)) {
                        result = false;
                    } else if ("0".equals(hwMainKeys)) {
                        result = true;
                    }
                } else {
                    boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
                    result = !hasMenuKey;
                }
            }
            return result;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }

        public int getNavigationBarWidth() {
            return navigationBarWidth;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public boolean hasNavigationBar() {
            return hasNavigationBar;
        }

        /**
         * True when the smallest width is at least 600dp or the device is in portrait, so a phone
         * is false only in landscape. This choice decides whether the navigation mask goes at the
         * bottom or on the right.
         */
        public boolean isLargeScreen() {
            return smallestWidthDp >= 600 || portrait;
        }
    }
}
