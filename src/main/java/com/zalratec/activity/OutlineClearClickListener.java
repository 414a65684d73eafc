/*
 * Wipes the search history, both stored and in the fragment, then updates the history area's
 * visibility and redraws its list.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.SearchHistory;

class OutlineClearClickListener implements View.OnClickListener {
    final SearchOutlineFragment fragment;

    OutlineClearClickListener(SearchOutlineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SearchHistory.getInstance().clear();
        // Null, not an empty array, marks the in-memory history as gone.
        this.fragment.historyItems = null;
        this.fragment.updateHistoryVisibility();
        this.fragment.historyAdapter.notifyDataSetChanged();
    }
}
