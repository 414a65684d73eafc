/*
 * On click, puts the bound history entry's keyword into the search activity's text box, reaching
 * the activity through the adapter's fragment.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.SearchHistory;

class OutlineDeleteClickListener implements View.OnClickListener {
    /**
     * The history entry this listener acts on, fixed at construction.
     */
    private final SearchHistory.OutlineEntry entry;
    final SearchOutlineFragment.HistoryAdapter adapter;

    OutlineDeleteClickListener(SearchOutlineFragment.HistoryAdapter adapter, SearchHistory.OutlineEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        ((SearchActivity) this.adapter.fragment.activity).setSearchText(this.entry.keyword);
    }
}
