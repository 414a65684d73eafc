/*
 * Loads the app's managers and configuration in a fixed order, then sends message 100 to
 * LoadingActivity's handler.
 */
package com.zalratec.activity;

import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.utils.config.AdConfigHolder;
import com.utils.config.AppConfig;
import com.utils.config.ListRuleConfig;
import com.utils.config.RuleConfig;
import com.utils.config.UrlConfig;
import com.utils.config.WapRuleConfig;
import com.utils.config.WebConfig;

class LoadConfigTask implements Runnable {
    final LoadingActivity activity;

    LoadConfigTask(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The results of the bare getInstance calls are discarded; only their side effects matter.
        BookCacheManager.getInstance();
        BookshelfManager.getInstance().reloadDatabase();
        UrlConfig.getInstance();
        AppConfig.init();
        RuleConfig.init();
        ListRuleConfig.init();
        WapRuleConfig.getInstance();
        WebConfig.getInstance();
        AdConfigHolder.init();
        // Sent last, after every init call above has returned.
        this.activity.handler.sendEmptyMessage(100);
    }
}
