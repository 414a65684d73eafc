/*
 * Asks the system's connectivity service for the active connection through one private lookup, and
 * reduces the answer to the int code of getNetworkType. The enum and the display name are both
 * derived from that code. Nothing is cached, so every call asks the service again. A missing
 * service and a network that is not connected both end up as the no-network case, -1.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalratec.ReaderApplication;
import com.zalratec.modal.CacheJob;

/**
 * The current connection, as seen by the system's connectivity service.
 */
public class NetworkUtils {

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ReaderApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service lookup can come back null; that case reports no active network instead of
        // throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** 1 for wifi, -1 for no network, 0 for a mobile (or any other) connection. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Mobile, ethernet and any other connected type that is not wifi all map to 0.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    public static CacheJob.NetType getNetType() {
        int type = getNetworkType();
        if (type == 1) {
            return CacheJob.NetType.WIFI;
        } else if (type == -1) {
            return CacheJob.NetType.NONE;
        }
        return CacheJob.NetType.MOBILE;
    }

    /** The connection as a word for the user. */
    public static String getNetworkName() {
        int type = getNetworkType();
        if (type == 1) {
            return "WIFI";
        } else if (type == -1) {
            return "无网络";
        }
        return "数据网络";
    }
}
