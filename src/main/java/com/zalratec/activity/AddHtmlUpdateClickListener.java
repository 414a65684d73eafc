/*
 * Click handler that replaces the page saved under the activity's start URL with its current URL
 * and title, and then closes the activity.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.WebPageManager;
import com.shuqi.cont1.R;

/**
 * 更新 HTML 点击监听
 */
class AddHtmlUpdateClickListener implements View.OnClickListener {
    final DiscoverWebViewActivity activity;

    AddHtmlUpdateClickListener(DiscoverWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both URLs must be non-null; if either is null, only finish runs.
        if (activity.currentUrl != null && activity.startUrl != null) {
            WebPageManager.getInstance().updatePage(activity.startUrl, activity.currentUrl, activity.currentTitle);
            // Moving startUrl forward makes a later update target the record just written, not the
            // old one.
            activity.startUrl = activity.currentUrl;
            activity.showToast(R.string.discover_add_html_update_toast);
        }
        activity.finish();
    }
}
