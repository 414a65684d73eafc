/*
 * Shows the result of a sex change in PersonalInfoActivity.
 */
package com.zalratec.activity;

import com.zalratec.control.UCManager;
import com.shuqi.cont1.R;

/**
 * The loading dialog is hidden on both outcomes.
 */
class SexModifyListener implements UCManager.ModifySexCallback {
    final PersonalInfoActivity activity;

    SexModifyListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSexModifySucceeded() {
        this.activity.loadingDialog.hide();
        // The label is read back from UCManager's user info, not from the value the user picked.
        this.activity.sexText.setText(UCManager.getInstance().getUserInfo().getSex());
    }

    @Override
    public void onSexModifyFailed(UCManager.ResultCode resultCode) {
        // The result code is ignored; every failure shows the same hint.
        this.activity.loadingDialog.hide();
        this.activity.showHint(R.string.err_modify_fail);
    }
}
