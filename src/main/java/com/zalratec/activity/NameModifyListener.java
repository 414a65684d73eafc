/*
 * Reports the outcome of a nickname change to PersonalInfoActivity, hiding its loading dialog
 * either way.
 */
package com.zalratec.activity;

import com.zalratec.control.UCManager;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;

class NameModifyListener implements UCManager.ModifyNameCallback {
    /**
     * The requested name, written to both name views on success instead of being read back from
     * UCManager.
     */
    private final String newName;
    final PersonalInfoActivity activity;

    NameModifyListener(PersonalInfoActivity activity, String newName) {
        this.activity = activity;
        this.newName = newName;
    }

    @Override
    public void onModifyFailed(UCManager.ResultCode resultCode, String message) {
        this.activity.loadingDialog.hide();
        // DUPED_ERR gets its own hint; OTHER_ERR shows the passed message only when it is
        // non-empty, while an empty message or any other code gets the generic failure hint.
        if (resultCode == UCManager.ResultCode.DUPED_ERR) {
            this.activity.showHint(R.string.modify_name_duped);
        } else if (resultCode != UCManager.ResultCode.OTHER_ERR || StringUtils.isEmpty(message)) {
            this.activity.showHint(R.string.modify_name_fail);
        } else {
            this.activity.showMessage(message);
        }
    }

    @Override
    public void onModifySucceeded() {
        this.activity.loadingDialog.hide();
        this.activity.nameText.setText(this.newName);
        this.activity.nameText2.setText(this.newName);
    }
}
