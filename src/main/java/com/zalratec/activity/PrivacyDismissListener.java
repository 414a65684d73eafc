/*
 * Starts loading when the privacy dialog's close control is used, where this is registered as the
 * close listener.
 */
package com.zalratec.activity;

import android.view.View;

class PrivacyDismissListener implements View.OnClickListener {
    final PermissionCallbackImpl callback;

    PrivacyDismissListener(PermissionCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        this.callback.activity.startLoading();
    }
}
