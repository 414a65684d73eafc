/*
 * Click handler that opens the link captured at construction through the activity's content
 * manager; it does nothing while that manager is null.
 */
package com.zalratec.activity;

import android.view.View;

/**
 * 内容链接点击监听
 */
class ContentLinkClickListener implements View.OnClickListener {
    final ContentActivity activity;
    private final String link;

    ContentLinkClickListener(ContentActivity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        if (activity.contentManager != null) {
            activity.contentManager.openLink(link);
        }
    }
}
