/*
 * Click handler created for a download link. It parses the stored URL string into a Uri and passes
 * it, with the stored name and category, to checkAndDownload on the activity reached through the
 * owning DownloadStartListener.
 */
package com.zalratec.activity;

import android.net.Uri;
import android.view.View;

/**
 * 链接点击监听
 */
class DiscoverLinkClickListener implements View.OnClickListener {
    final DiscoverWebViewActivity.DownloadStartListener owner;
    private final String url;
    private final String name;
    private final String category;

    DiscoverLinkClickListener(DiscoverWebViewActivity.DownloadStartListener owner,
                              String url, String name, String category) {
        this.owner = owner;
        this.url = url;
        this.name = name;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        owner.activity.checkAndDownload(Uri.parse(url), name, category);
    }
}
