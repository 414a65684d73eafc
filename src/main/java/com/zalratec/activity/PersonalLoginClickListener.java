/*
 * Sends the user from the personal tab to PersonalInfoActivity when logged in, or to UCActivity
 * otherwise.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.view.View;

import com.zalratec.uc.UCActivity;
import com.utils.DensityUtils;

class PersonalLoginClickListener implements View.OnClickListener {
    final PersonalFragment fragment;

    PersonalLoginClickListener(PersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Login state is read on each click, so the target follows logins and logouts without a
        // new listener.
        if (this.fragment.personalInfo.isLogin()) {
            intent = new Intent(this.fragment.activity, PersonalInfoActivity.class);
        } else {
            intent = new Intent(this.fragment.activity, UCActivity.class);
        }
        DensityUtils.startActivity(this.fragment.activity, intent);
    }
}
