/*
 * Item-click handler for the shelf search result list. It reads the tapped row through the adapter
 * and, for a BookItem with a record, starts ContentActivity with the record's id and source info.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalratec.control.BookshelfManager;

/**
 * Opens the tapped shelf search result in the reader.
 */
class BookshelfSearchItemClickListener implements AdapterView.OnItemClickListener {
    final BookshelfSearchResultActivity activity;

    BookshelfSearchItemClickListener(BookshelfSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows that are not a BookItem, and books with no record, are ignored, so tapping them
        // does nothing.
        if (item instanceof BookshelfManager.BookItem && ((BookshelfManager.BookItem) item).record != null) {
            BookshelfManager.BookItem book = (BookshelfManager.BookItem) item;
            ContentActivity.start(activity, book.record.getId(), book.record.getSrcInfo());
        }
    }
}
