/*
 * Item click handler that hands the clicked view and position to the popup's onBookmarkClicked,
 * without entering edit mode or dismissing the popup.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 目录项选择监听
 */
class ChapterListItemSelectListener implements AdapterView.OnItemClickListener {
    final ChapterBookmarkPopup popup;

    ChapterListItemSelectListener(ChapterBookmarkPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.onBookmarkClicked(view, position);
    }
}
