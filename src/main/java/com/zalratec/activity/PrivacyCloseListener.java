/*
 * Starts loading when back is used on the privacy dialog, where this is registered as the back
 * listener.
 */
package com.zalratec.activity;

import android.view.View;

class PrivacyCloseListener implements View.OnClickListener {
    final PermissionCallbackImpl callback;

    PrivacyCloseListener(PermissionCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        this.callback.activity.startLoading();
    }
}
