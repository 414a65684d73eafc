/*
 * Asks for confirmation before clearing ReadRecordActivity's reading records, giving the confirm
 * button to ClearRecordConfirmListener.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.dialog.MessageDialog;
import com.shuqi.cont1.R;

class ClearRecordClickListener implements View.OnClickListener {
    final ReadRecordActivity activity;

    ClearRecordClickListener(ReadRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no records, null or empty, the click does nothing and no dialog appears.
        if (this.activity.records != null && this.activity.records.size() != 0) {
            MessageDialog dialog = new MessageDialog(this.activity);
            dialog.setTitle(this.activity.getString(R.string.alert_title));
            dialog.setMessage(this.activity.getString(R.string.readrecord_clear_tips));
            dialog.setRechargeFinishButton(this.activity.getString(R.string.confirm), new ClearRecordConfirmListener(this));
            // Cancel gets a null listener, so none of this code runs when it is pressed.
            dialog.setSecondButton(this.activity.getString(R.string.cancel), null);
            dialog.show();
        }
    }
}
