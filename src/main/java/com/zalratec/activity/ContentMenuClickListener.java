/*
 * Click handler that asks the content activity to reload its chapters; a click does nothing else.
 */
package com.zalratec.activity;

import android.view.View;

/**
 * 点击后重新加载目录
 */
class ContentMenuClickListener implements View.OnClickListener {
    final ContentActivity activity;

    ContentMenuClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reloadChapters();
    }
}
