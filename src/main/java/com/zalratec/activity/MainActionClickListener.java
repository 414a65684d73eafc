/*
 * Opens the main activity's more menu when the view this listens to is clicked.
 */
package com.zalratec.activity;

import android.view.View;

class MainActionClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showMoreMenu();
    }
}
