package com.zalratec;

import com.zalratec.modal.UserInfo;

/**
 * Process-wide handles: the reading session and the API level.
 */
public class AppGlobals {
    /**
     * Captured when the class loads; later reassignments of currentUser are not followed.
     */
    public static final UserInfo session = ReaderSession.currentUser;

    public static int getSdkInt() {
        return ApiLevels.getSdkInt();
    }
}
