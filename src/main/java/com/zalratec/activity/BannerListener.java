package com.zalratec.activity;

import com.zalratec.widget.BannerFrameLayout;

/**
 * Banner 回调
 */
class BannerListener implements BannerFrameLayout.BannerCallback {
    /**
     * Holds the activity only; no banner callbacks are overridden.
     */
    final ContentActivity activity;

    BannerListener(ContentActivity activity) {
        this.activity = activity;
    }
}
