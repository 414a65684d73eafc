package com.utils;

/**
 * Holds the app's logger under the name LogUtils.Logger.
 */
public class LogUtils {

    /**
     * Another name of {@link com.utils.log.Logger}.
     */
    public static class Logger extends com.utils.log.Logger {
    }
}
