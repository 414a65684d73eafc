/*
 * Closes PersonalInfoActivity through DensityUtils.closeActivity when the view this listens to is
 * clicked.
 */
package com.zalratec.activity;

import android.view.View;

import com.utils.DensityUtils;

class PersonalInfoClickListener implements View.OnClickListener {
    final PersonalInfoActivity activity;

    PersonalInfoClickListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DensityUtils.closeActivity(this.activity);
    }
}
