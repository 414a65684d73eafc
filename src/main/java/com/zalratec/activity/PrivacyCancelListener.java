/*
 * Finishes LoadingActivity when the privacy dialog's cancel button is pressed, so this path never
 * calls startLoading.
 */
package com.zalratec.activity;

import android.view.View;

class PrivacyCancelListener implements View.OnClickListener {
    final PermissionCallbackImpl callback;

    PrivacyCancelListener(PermissionCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        this.callback.activity.finish();
    }
}
