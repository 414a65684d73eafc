package com.utils;

import android.content.Context;

import com.shuqi.cont1.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock readings in whole seconds (the unit the database and the caches keep) and their display
 * forms.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** Seconds since the epoch. */
    public static int now() {
        // Truncates, so 1999 ms gives 1. An int holds epoch seconds only up to 2^31 - 1.
        return (int) (currentTimeMillis() / 1000);
    }

    public static int currentTime() {
        return now();
    }

    public static int currentSeconds() {
        return now();
    }

    public static int currentTimeSeconds() {
        return now();
    }

    public static int getTimeSeconds() {
        return now();
    }

    /** "yyyy-MM-dd HH:mm:ss" in local time, for a time in epoch seconds. */
    public static String formatTime(long seconds) {
        // A new formatter each call, because SimpleDateFormat must not be shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * How long ago a time in epoch seconds was: just now, minutes, hours or days ago, and the date
     * once it is a month or more back (or in the future).
     */
    public static String format(int seconds, Context context) {
        int diff = now() - seconds;
        // 30 * 24 * 3600 = 2,592,000 seconds, that is 30 days. A time in the future also shows as
        // a date.
        if (diff < 0 || diff >= 30 * 24 * 3600) {
            // The long multiply is needed: a present-day epoch second times 1000 overflows an int.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000L));
        } else if (diff < 60) {
            return context.getString(R.string.time_just_now);
        } else if (diff < 3600) {
            // Whole units, rounded down: 119 s gives 1 minute and 7199 s gives 1 hour.
            return context.getString(R.string.time_minutes_ago, diff / 60);
        } else if (diff < 24 * 3600) {
            return context.getString(R.string.time_hours_ago, diff / 3600);
        }
        return context.getString(R.string.time_days_ago, diff / (24 * 3600));
    }
}
