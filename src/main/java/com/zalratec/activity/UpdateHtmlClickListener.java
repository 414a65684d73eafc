/*
 * Click handler that moves the saved page from the start URL to the current URL and title, then
 * advances startUrl so the next update targets the new record. It needs both URLs to be non-null
 * and, unlike the add-update listener, keeps the activity open.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.WebPageManager;
import com.shuqi.cont1.R;

/**
 * 更新 HTML 点击监听
 */
class UpdateHtmlClickListener implements View.OnClickListener {
    final DiscoverWebViewActivity activity;

    UpdateHtmlClickListener(DiscoverWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.currentUrl != null && activity.startUrl != null) {
            WebPageManager.getInstance().updatePage(activity.startUrl, activity.currentUrl, activity.currentTitle);
            activity.startUrl = activity.currentUrl;
            activity.showToast(R.string.discover_add_html_update_toast);
        }
    }
}
