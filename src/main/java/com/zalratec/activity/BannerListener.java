/*
 * Holds the reading activity as a BannerFrameLayout callback, but overrides no callback methods
 * itself.
 */
package com.zalratec.activity;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.widget.BannerFrameLayout;

/**
 * Banner 回调
 */
public class BannerListener implements BannerFrameLayout.BannerCallback {
    final BaseReadViewActivity activity;

    public BannerListener(BaseReadViewActivity activity) {
        this.activity = activity;
    }
}
