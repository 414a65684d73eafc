/*
 * Click handler that empties the editor's content field by setting its text to an empty string.
 */
package com.zalratec.activity;

import android.view.View;

/**
 * 清空按钮监听
 */
class EditorClearClickListener implements View.OnClickListener {
    final EditorActivity activity;

    EditorClearClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.contentEditText.setText("");
    }
}
