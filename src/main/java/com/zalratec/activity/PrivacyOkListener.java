/*
 * Starts loading when the user accepts the privacy dialog with its confirm button.
 */
package com.zalratec.activity;

import android.view.View;

class PrivacyOkListener implements View.OnClickListener {
    final PermissionCallbackImpl callback;

    PrivacyOkListener(PermissionCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        this.callback.activity.startLoading();
    }
}
