/*
 * Click handler that records the activity's current page and title through WebPageManager, shows a
 * success toast, and then closes the activity.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.WebPageManager;
import com.shuqi.cont1.R;

/**
 * 添加 HTML 点击监听
 */
class AddHtmlSuccessClickListener implements View.OnClickListener {
    final DiscoverWebViewActivity activity;

    AddHtmlSuccessClickListener(DiscoverWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no current URL nothing is recorded or toasted, but the activity still finishes
        // below.
        if (activity.currentUrl != null) {
            WebPageManager.getInstance().recordPage(activity.currentUrl, activity.currentTitle);
            activity.showToast(R.string.discover_add_html_suc_toast);
        }
        activity.finish();
    }
}
