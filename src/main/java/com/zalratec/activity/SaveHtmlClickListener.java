/*
 * Click handler that records the current page and title through WebPageManager and toasts success,
 * like the add-success listener but leaving the activity open; with no current URL it does
 * nothing.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.WebPageManager;
import com.shuqi.cont1.R;

/**
 * 保存 HTML 点击监听
 */
class SaveHtmlClickListener implements View.OnClickListener {
    final DiscoverWebViewActivity activity;

    SaveHtmlClickListener(DiscoverWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.currentUrl != null) {
            WebPageManager.getInstance().recordPage(activity.currentUrl, activity.currentTitle);
            activity.showToast(R.string.discover_add_html_suc_toast);
        }
    }
}
