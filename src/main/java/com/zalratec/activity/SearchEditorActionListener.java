/*
 * Runs a search when the keyboard's search action is pressed in the search box.
 */
package com.zalratec.activity;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchActivity activity;

    SearchEditorActionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 3 is EditorInfo.IME_ACTION_SEARCH; other actions return false and keep their default
        // handling.
        if (actionId != 3) {
            return false;
        }
        this.activity.submitSearch(-1);
        return true;
    }
}
