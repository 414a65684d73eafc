/*
 * A long press switches the popup into edit mode and then handles the press as a click on that
 * item. Returning true consumes the event, so no normal item click follows.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 目录项长按监听
 */
class ChapterListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChapterBookmarkPopup popup;

    ChapterListItemLongClickListener(ChapterBookmarkPopup popup) {
        this.popup = popup;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        popup.enterEditMode();
        popup.onBookmarkClicked(view, position);
        return true;
    }
}
