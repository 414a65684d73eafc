package com.zalratec;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {
    /**
     * The same value as Build.VERSION.SDK_INT, reached through ApiLevels.
     */
    public static int getSdkInt() {
        return ApiLevels.getSdkInt();
    }
}
