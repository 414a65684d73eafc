/*
 * Opens VersionUpdateActivity with an intent wrapped by MoreMenuManager, then finishes the main
 * activity only when finishAfterClick is false.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.view.View;

import com.zalratec.control.MoreMenuManager;

class VersionUpdateClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final boolean finishAfterClick;

    VersionUpdateClickListener(MainActivity activity, boolean finishAfterClick) {
        this.activity = activity;
        this.finishAfterClick = finishAfterClick;
    }

    @Override
    public void onClick(View view) {
        // The intent returned by wrapIntent, not the plain one, is what gets opened.
        Intent intent = MoreMenuManager.getInstance(this.activity).wrapIntent(new Intent(this.activity, VersionUpdateActivity.class));
        this.activity.openIntent(intent);
        if (!this.finishAfterClick) {
            this.activity.finish();
        }
    }
}
