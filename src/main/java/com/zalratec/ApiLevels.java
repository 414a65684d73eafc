package com.zalratec;

import android.os.Build;

import com.zalratec.modal.UserInfo;

/**
 * The running platform's API level, and the reading session for the screens that reach it here.
 */
public class ApiLevels {
    /**
     * Captured when the class loads; a later reassignment of currentUser is not seen here.
     */
    public static final UserInfo ReaderSession = com.zalratec.ReaderSession.currentUser;

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return getSdkInt();
    }
}
