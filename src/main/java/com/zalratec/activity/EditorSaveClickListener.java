/*
 * Click handler that calls DensityUtils.goBack with the editor activity and does not call save.
 */
package com.zalratec.activity;

import android.view.View;

import com.utils.DensityUtils;

/**
 * 编辑页按钮点击监听
 */
class EditorSaveClickListener implements View.OnClickListener {
    final EditorActivity activity;

    EditorSaveClickListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DensityUtils.goBack(activity);
    }
}
