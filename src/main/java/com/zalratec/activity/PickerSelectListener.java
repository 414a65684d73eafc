/*
 * Passes the id of the chosen picker item straight to PersonalInfoActivity.updateSex, with no
 * mapping or check.
 */
package com.zalratec.activity;

import com.zalratec.widget.PickerDialog;

class PickerSelectListener implements PickerDialog.ItemClickCallback {
    final PersonalInfoActivity activity;

    PickerSelectListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int id) {
        this.activity.updateSex(id);
    }
}
