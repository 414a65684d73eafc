/*
 * Holds the ad state for the reading screen. On construction it reads the ad detail array stored
 * under key 5 in the shared AdConfigHolder. Its query methods canShowAd, handleMenu and tryHandle
 * all answer false, and preload, showAd and onNextPage take no action.
 */
package com.zalratec.widget;

import android.app.Activity;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.utils.config.AdConfigHolder;

import java.util.Random;

import proto.ReaderConfig;

public class AdController {
    ReaderConfig.AdDetail[] adDetails = (ReaderConfig.AdDetail[]) AdConfigHolder.getInstance().getAdDetails().get(5);

    Random random = new Random();
    private boolean loading = false;
    private boolean showing = false;
    private long lastShownTime = 0;
    private long lastRequestTime = 0;
    private boolean splashShown = false;
    private boolean bannerShown = false;

    public void preload() {
    }

    public boolean canShowAd(Activity activity) {
        return false;
    }

    public void showAd(BaseReadViewActivity activity, boolean force) {
    }

    /**
     * Lets an ad take the menu key; no ad does, so the menu opens as usual.
     */
    public boolean handleMenu(Activity activity) {
        return false;
    }

    /**
     * Delegates to handleMenu, so for the same activity it always gives the same answer.
     */
    public boolean tryHandle(Activity activity) {
        return handleMenu(activity);
    }

    public void onNextPage(Activity activity, boolean netAvailable) {
    }
}
