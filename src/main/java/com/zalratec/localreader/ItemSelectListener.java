package com.zalratec.localreader;

import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.widget.BottomSelectDialog;

/**
 * The options dialog of an imported file has one item, read now, which opens the book.
 */
class ItemSelectListener implements BottomSelectDialog.ItemClickCallback {
    final LocalBookBrowseActivity activity;
    private final DBLocalBook book;

    ItemSelectListener(LocalBookBrowseActivity activity, DBLocalBook book) {
        this.activity = activity;
        this.book = book;
    }

    @Override
    public void onItemSelected(int id) {
        // Only id 0 opens the book; any other id is ignored. The book was fixed when the dialog
        // was built.
        if (id == 0) {
            LocalBookReaderActivity.launchWithBookId(this.activity, this.book.getBid());
        }
    }
}
