package com.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on while reading: for a given time after the last activity, or until stopped.
 */
public class ScreenTimer {

    private final PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public ScreenTimer(Context context, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The flag is deprecated, hence the suppression. ON_AFTER_RELEASE keeps the screen lit a
        // little longer after release, so stopping does not blank it at once.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, tag);
        // Each start replaces the previous hold instead of stacking on it.
        wakeLock.setReferenceCounted(false);
    }

    /**
     * Keeps the screen on for timeoutMillis from now.
     */
    public void start(long timeoutMillis) {
        // With reference counting off, a second start replaces the running timeout rather than
        // adding to it.
        wakeLock.acquire(timeoutMillis);
    }

    public void startWithoutTimeout() {
        wakeLock.acquire();
    }

    public void stop() {
        // The timed hold may already have run out, leaving nothing to release.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
