/*
 * Saves a book's chapter list off the UI thread through BookCacheManager. It updates the stored
 * list when overwrite is set and saves it otherwise, and holds the content manager's busy flag
 * true while the write runs.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.modal.Book;

 class ChapterDownloadTask2 extends AsyncTask<Object, Object, Object> {
	final ContentManager manager;
    private final boolean overwrite;
    private final String bookId;
    private final Book.ChapterList chapters;

     ChapterDownloadTask2(ContentManager contentmanager, boolean overwrite1, String bookId1, Book.ChapterList chapters1) {
        super();
        manager = contentmanager;
        overwrite = overwrite1;
        bookId = bookId1;
        chapters = chapters1;
    }

    protected Object doInBackground(Object params[]) {
        manager.busy = true;

        if (overwrite) {
            BookCacheManager.getInstance().updateChapterList(bookId, chapters);
        } else {
            BookCacheManager.getInstance().saveChapterList(bookId, chapters);
        }

        manager.busy = false;
        return null;
    }
}
