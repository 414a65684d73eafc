package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.utils.NetworkUtils;

/**
 * The reader's banner place. No ad network is bundled, so it stays empty and takes no height.
 */
public class BannerFrameLayout extends FrameLayout {
    /**
     * Height in pixels that the banner takes from the reading page; 0 while no banner shows.
     */
    public static int bannerHeight = 0;

    public interface BannerCallback {
    }

    public BannerFrameLayout(Context context) {
        super(context);
    }

    public BannerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, so the callback is never kept or called.
     */
    public void setBannerListenr(BannerCallback callback) {
    }

    public void refreshBanner() {
    }

    /**
     * Reports the device's network state, not whether a banner has loaded.
     */
    public boolean getNetAvailable() {
        return NetworkUtils.isNetworkConnected();
    }

    public void destroy() {
    }
}
