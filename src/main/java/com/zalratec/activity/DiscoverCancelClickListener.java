/*
 * Click handler that finishes the discover web view activity without saving or updating any page.
 */
package com.zalratec.activity;

import android.view.View;

/**
 * 取消点击监听
 */
class DiscoverCancelClickListener implements View.OnClickListener {
    final DiscoverWebViewActivity activity;

    DiscoverCancelClickListener(DiscoverWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
