/*
 * Static helpers hand a tag and message to android.util.Log at five levels; debug, log, exception,
 * logException and both error methods only forward to d, e or Log.e.
 */
package com.utils.log;

import android.util.Log;

/**
 * The app's logger. The same logger is also reached as com.utils.LogUtils.Logger and
 * com.utils.log.LogUtils. A null message is logged as "null" instead of failing.
 */
public class Logger {

    /**
     * Protected rather than private so LogUtils can extend it; every method is static, so no
     * instance is needed.
     */
    protected Logger() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Hands the throwable itself to Log.e so its stack trace is logged, with its toString, or
     * "null", as the message.
     */
    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void exception(String tag, Throwable t) {
        error(tag, t);
    }

    public static void logException(String tag, Throwable t) {
        error(tag, t);
    }
}
