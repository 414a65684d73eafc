/*
 * Click handler that only finishes the content activity, the same body as the finish listener.
 */
package com.zalratec.activity;

import android.view.View;

/**
 * 关闭按钮点击监听
 */
class ContentCloseClickListener implements View.OnClickListener {
    final ContentActivity activity;

    ContentCloseClickListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
