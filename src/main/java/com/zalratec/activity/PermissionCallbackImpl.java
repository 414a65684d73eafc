/*
 * Decides when LoadingActivity starts loading after the permission check: at once when permissions
 * are granted, even partly, or when the privacy alert is off; otherwise only after the privacy
 * dialog is answered.
 */
package com.zalratec.activity;

import android.widget.Toast;

import com.zalratec.dialog.BigBottomMessageDialog;
import com.shuqi.cont1.R;
import com.utils.config.Config;
import com.utils.permission.PermissionCallback;

class PermissionCallbackImpl implements PermissionCallback {
    final LoadingActivity activity;

    PermissionCallbackImpl(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted() {
        this.activity.startLoading();
    }

    @Override
    public void onPermissionPartial() {
        this.activity.startLoading();
    }

    @Override
    public void onPermissionRequired() {
        if (Config.privacyAlertEnabled) {
            BigBottomMessageDialog dialog = new BigBottomMessageDialog(this.activity);
            dialog.setTitle(R.string.privacy_alert);
            dialog.setMessage(this.activity.getString(R.string.privacy_loading));
            // Confirm, close and back each start loading, with PrivacyDismissListener serving
            // close and PrivacyCloseListener serving back; only cancel finishes the activity.
            dialog.setRechargeFinishButton(R.string.privacy_ok, new PrivacyOkListener(this));
            dialog.setSecondButton(R.string.privacy_cancel, new PrivacyCancelListener(this));
            dialog.setCloseListener(new PrivacyDismissListener(this));
            dialog.setBackListener(new PrivacyCloseListener(this));
            dialog.show();
            return;
        }
        this.activity.startLoading();
    }

    @Override
    public void showPermissionHint(String permission) {
        // The permission argument is ignored: every call shows the same fixed hint as a short
        // toast.
        Toast.makeText(this.activity, "请点击始终允许或打开允许修改开关", 0).show();
    }
}
