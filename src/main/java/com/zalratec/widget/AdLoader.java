/*
 * Puts ad loading behind an enabled flag, which stays false unless the one-argument constructor
 * sets it. The load methods take an activity, a slot position and target view groups with
 * callbacks. Only loadNative acts, by looking up the ad detail array stored under its pos key.
 */
package com.zalratec.widget;

import android.app.Activity;
import android.view.ViewGroup;

import com.utils.config.AdConfigHolder;

import proto.ReaderConfig;

public class AdLoader {
    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    public AdLoader() {
    }

    public interface AdCallback {
    }

    public AdLoader(boolean enabled) {
        this.enabled = enabled;
    }

    public void loadInterstitial(int pos, Activity activity, final ViewGroup top, final AdCallback topCallback, final ViewGroup buttom, final AdCallback bottomCallback) {

    }

    public void loadSplash(final Activity activity, final int height, final ViewGroup container, final AdCallback splashCallback) {
    }

    public void loadNative(final Activity activity, int pos, final ViewGroup container, final AdCallback nativeCallback) {
        ReaderConfig.AdDetail[] adDetails = (ReaderConfig.AdDetail[]) AdConfigHolder.getInstance().getAdDetails().get(pos);
    }

    public void release() {
    }
}
