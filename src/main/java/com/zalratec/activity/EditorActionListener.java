/*
 * Keyboard action handler that saves the editor on the Done action and consumes it. Any other
 * action returns false, so default handling still runs.
 */
package com.zalratec.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 编辑器动作监听
 */
class EditorActionListener implements TextView.OnEditorActionListener {
    final EditorActivity activity;

    EditorActionListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.save();
            return true;
        }
        return false;
    }
}
