/*
 * Item click handler for the chapter and bookmark popup. It passes the item id, cast to int, to
 * the bookmark listener's onBookmarkRemoved and then dismisses the popup.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 目录项点击监听
 */
class ChapterListItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterBookmarkPopup popup;

    ChapterListItemClickListener(ChapterBookmarkPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, the click only dismisses the popup.
        if (popup.bookmarkListener != null) {
            popup.bookmarkListener.onBookmarkRemoved((int) id);
        }
        popup.dismiss();
    }
}
