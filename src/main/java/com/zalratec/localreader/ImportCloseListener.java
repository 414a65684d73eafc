package com.zalratec.localreader;

import android.view.View;

import com.zalratec.localreader.modal.DBLocalBook;

/**
 * Close button of the loading dialog while a book opened straight from a file is split for the
 * first time: the import stops, the book row made for this opening is dropped, and the reader
 * closes.
 */
class ImportCloseListener implements View.OnClickListener {
    final LocalBookReaderActivity activity;

    ImportCloseListener(LocalBookReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The loader is asked to stop before its book row is removed.
        if (this.activity.chapterLoader != null) {
            this.activity.chapterLoader.cancel();
        }
        // With no book loaded yet, nothing is deleted and the reader still closes.
        DBLocalBook book = this.activity.readerController == null ? null : this.activity.readerController.getBook();
        if (book != null) {
            LocalBookStore.getInstance().deleteBook(book.getBid());
        }
        this.activity.finish();
    }
}
