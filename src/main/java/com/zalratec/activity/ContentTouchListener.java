/*
 * Touch handler that shows the activity's menu on every motion event and returns true, so the view
 * consumes each touch.
 */
package com.zalratec.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 内容区域触摸监听
 */
class ContentTouchListener implements View.OnTouchListener {
    final ContentActivity activity;

    ContentTouchListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.showMenu();
        return true;
    }
}
