/*
 * Delivers suggested books to BookIntroPage: a non-empty list is shown, a failure is logged and
 * its cache entry removed, and loadSuggestTask is cleared in both cases.
 */
package com.zalratec.activity;

import com.zalratec.control.NodeCache;
import com.zalratec.modal.SuggestBooks;
import com.utils.async.AsyncLoader;
import com.utils.log.Logger;

import java.util.ArrayList;

class SuggestBooksCallback extends AsyncLoader.AsyncCallback<ArrayList<SuggestBooks.SuggestBook>> {
    private final String bookId;
    /**
     * Names this request's NodeCache entry; bookId, by contrast, only appears in the failure log.
     */
    private final String cacheKey;
    final BookIntroPage page;

    SuggestBooksCallback(BookIntroPage page, String bookId, String cacheKey) {
        this.page = page;
        this.bookId = bookId;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onSuggestSuccess(ArrayList<SuggestBooks.SuggestBook> books) {
        // A null or empty list shows nothing and leaves the suggestion view as it was.
        if (books != null && books.size() > 0) {
            this.page.suggestBooks.setBookList(books);
            this.page.showSuggestions();
        }
        this.page.loadSuggestTask = null;
    }

    @Override
    public void onSuggestFailure(int errNo) {
        Logger.e(BookIntroPage.CLASS_NAME, "callSuggest failure: errNo=" + errNo + ",bookId:" + this.bookId);
        NodeCache.getInstance().remove(this.cacheKey);
        this.page.loadSuggestTask = null;
    }
}
