/*
 * Upload callback tied to one AvatarPicker: on success the picker reloads the avatar, and on
 * failure a short toast appears in the picker's context.
 */
package com.zalratec.view;

import android.widget.Toast;

import com.zalratec.control.UCManager;
import com.shuqi.cont1.R;

/**
 * 头像上传成功后重新加载头像，失败时提示
 */
class HeadUploadListener implements UCManager.UploadHeadCallback {
    final AvatarPicker picker;

    HeadUploadListener(AvatarPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onHeadUploaded() {
        picker.loadAvatar();
    }

    @Override
    public void onHeadUploadFailed() {
        Toast.makeText(picker.context, R.string.err_upload_head_fail, Toast.LENGTH_SHORT).show();
    }
}
