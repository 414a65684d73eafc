/*
 * Logs the current user out through UCManager, then refreshes the personal fragment's user
 * display.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.UCManager;

class LogoutClickListener implements View.OnClickListener {
    final PersonalFragment fragment;

    LogoutClickListener(PersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        UCManager.getInstance().getUserInfo().logout();
        this.fragment.refreshUser();
    }
}
