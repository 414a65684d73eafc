/*
 * No-op stand-in for an analytics SDK that no registry serves. It keeps the calls the app makes
 * (MainActivity) compiling and does nothing: no data is collected or sent.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
