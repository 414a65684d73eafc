/*
 * Before passing a book-info result to the base callback, resets the book's download state when
 * the result has chapters and code 0, using the session's current source as the bookshelf site.
 */
package com.zalratec.control;

import com.zalratec.ApiLevels;
import com.zalratec.modal.Book;

class SourceAwareCallback extends ContentManager.BookInfoCallback {
    final ContentManager owner;
    private final String bookId;

    SourceAwareCallback(ContentManager mgr, ContentManager mgr2, boolean loadFresh, String bookId2) {
        mgr.super(loadFresh);
        owner = mgr2;
        bookId = bookId2;
    }

    @Override
    public void onSuccess(Book.BookInfo result, boolean return_first_page, int errCode) {
        if (!(result == null || result.isChapterListEmpty() || errCode != 0)) {
            BookCacheManager.getInstance().resetBookDownloadState(bookId, ApiLevels.ReaderSession.mCurSrcInfo);
        }
        super.onSuccess(result, return_first_page, errCode);
    }
}
