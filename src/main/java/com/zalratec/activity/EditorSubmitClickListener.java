/*
 * Click handler that saves the editor's content, the same call the Done keyboard action makes.
 */
package com.zalratec.activity;

import android.view.View;

/**
 * 提交按钮点击监听
 */
class EditorSubmitClickListener implements View.OnClickListener {
    final EditorActivity activity;

    EditorSubmitClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.save();
    }
}
