/*
 * Starts a search with the keyword and type of the tapped history row.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;

class OutlineItemClickListener implements AdapterView.OnItemClickListener {
    final SearchOutlineFragment fragment;

    OutlineItemClickListener(SearchOutlineFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * pos indexes historyItems directly, so that array must be non-null and its entries must line
     * up one to one with the list rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ((SearchActivity) this.fragment.activity).startSearch(this.fragment.historyItems[pos].keyword, this.fragment.historyItems[pos].type);
    }
}
