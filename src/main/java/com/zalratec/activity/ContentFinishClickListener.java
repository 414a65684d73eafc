/*
 * Click handler that closes the content activity by calling finish and does nothing else.
 */
package com.zalratec.activity;

import android.view.View;

/**
 * 点击后关闭页面
 */
class ContentFinishClickListener implements View.OnClickListener {
    final ContentActivity activity;

    ContentFinishClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
