/*
 * Acts on update info from MoreMenuManager by type: 3 and 4 show the update dialog with false and
 * true, 5 opens VersionUpdateActivity, any other type is ignored.
 */
package com.zalratec.activity;

import android.annotation.TargetApi;

import com.zalratec.control.MoreMenuManager;

class UpdateCheckListener implements MoreMenuManager.MoreMenuListener {
    final MainActivity activity;

    UpdateCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Messages and cancellation are ignored by this listener.
     */
    @Override
    public void onUpdateMessage(String message) {
    }

    @Override
    @TargetApi(26)
    public void onUpdateInfo(MoreMenuManager.UpdateInfo updateInfo) {
        if (updateInfo.type == 3) {
            this.activity.showUpdateDialog(updateInfo.content, false);
        } else if (updateInfo.type == 4) {
            this.activity.showUpdateDialog(updateInfo.content, true);
        } else if (updateInfo.type == 5) {
            VersionUpdateActivity.start(this.activity);
        }
    }

    @Override
    public void onUpdateCancel() {
    }
}
