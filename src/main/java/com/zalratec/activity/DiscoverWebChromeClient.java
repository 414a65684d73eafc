/*
 * Chrome client that mirrors load progress in the activity's progress bar. Once progress reaches
 * 100, it reports the page's title and URL to handleUrlChange.
 */
package com.zalratec.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChrome 客户端
 */
class DiscoverWebChromeClient extends WebChromeClient {
    final DiscoverWebViewActivity activity;

    DiscoverWebChromeClient(DiscoverWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            activity.handleUrlChange(view.getTitle(), view.getUrl());
        }
    }
}
