/*
 * Raises the stored refresh speed by one step and updates the dialog's label to match.
 */
package com.zalratec.view;

import android.view.View;

import com.zalratec.setting.ReadSetting;

class FontSizeIncreaseListener implements View.OnClickListener {
    final AutoRefreshDialog dialog;

    FontSizeIncreaseListener(AutoRefreshDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int speed = ReadSetting.getInstance().getRefreshSpeed();
        // The cap is 20: at 20 a click does nothing, and at 7 it stores 8 and shows the label text
        // followed by "8".
        if (speed < 20) {
            ReadSetting.getInstance().setRefreshSpeed(speed + 1);
            dialog.speedView.setText(new StringBuilder(String.valueOf(dialog.speedText)).append(speed + 1).toString());
        }
    }
}
