package com.zalratec.activity;

import android.net.Uri;
import android.view.View;

/**
 * 链接点击监听
 */
class SourceUrlClickListener implements View.OnClickListener {
    final DiscoverWebViewActivity activity;
    private final Uri uri;
    private final String name;
    private final String category;

    SourceUrlClickListener(DiscoverWebViewActivity activity,
                           Uri uri, String name, String category) {
        this.activity = activity;
        this.uri = uri;
        this.name = name;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // Downloads the file with the Uri, name and mime type captured when the listener was created.
        activity.startDownload(uri, name, category);
    }
}
