/*
 * Lowers the stored refresh speed by one step and updates the dialog's label to match.
 */
package com.zalratec.view;

import android.view.View;

import com.zalratec.setting.ReadSetting;

class FontSizeDecreaseListener implements View.OnClickListener {
    final AutoRefreshDialog dialog;

    FontSizeDecreaseListener(AutoRefreshDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int speed = ReadSetting.getInstance().getRefreshSpeed();
        // The floor is 1: at 1 a click does nothing, and at 3 it stores 2 and shows the label text
        // followed by "2".
        if (speed > 1) {
            ReadSetting.getInstance().setRefreshSpeed(speed - 1);
            dialog.speedView.setText(new StringBuilder(String.valueOf(dialog.speedText)).append(speed - 1).toString());
        }
    }
}
