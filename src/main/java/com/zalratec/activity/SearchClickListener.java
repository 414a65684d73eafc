/*
 * Opens SearchActivity from the main activity when the search view is clicked.
 */
package com.zalratec.activity;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final MainActivity activity;

    SearchClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openActivity(SearchActivity.class);
    }
}
