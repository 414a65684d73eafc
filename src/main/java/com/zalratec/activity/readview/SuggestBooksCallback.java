/*
 * Receives related books for an EndPage. A non-empty result is stored in page.suggestBooks, which
 * refresh creates beforehand, and then shown; a null or empty result leaves the section hidden. A
 * failure is logged and the cached entry is evicted so a later refresh fetches again.
 */
package com.zalratec.activity.readview;

import com.zalratec.control.NodeCache;
import com.zalratec.modal.SuggestBooks;
import com.utils.extract.AsyncCallback;
import com.utils.log.Logger;

import java.util.ArrayList;

/**
 * 相关书籍加载的回调。
 *
 */
class SuggestBooksCallback extends AsyncCallback<ArrayList<SuggestBooks.SuggestBook>> {
    private final String key;
    private final String bookId;
    final EndPage page;

    SuggestBooksCallback(EndPage page, String bookId, String key) {
        this.page = page;
        this.bookId = bookId;
        this.key = key;
    }

    @Override
    public void onLoadFailed(int errNo) {
        Logger.error(EndPage.TAG, "callSuggest failure: errNo="+errNo+",bookId:"+bookId);
        NodeCache.getInstance().remove(key);
        page.suggestTask = null;
    }

    @Override
    public void onLoadSucceeded(ArrayList<SuggestBooks.SuggestBook> rs) {
        if (rs != null && rs.size() > 0) {
            page.suggestBooks.setBookList(rs);
            page.showSuggestBooks();
        }
        // The task field is cleared after any success, including an empty one, so cancelTasks no
        // longer refers to a finished load.
        page.suggestTask = null;
    }
}
