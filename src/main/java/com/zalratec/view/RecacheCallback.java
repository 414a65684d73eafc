/*
 * Receives the result of re-fetching the current book's info for a recache. Both outcomes first
 * drop the loading indicator. A usable result updates the session and starts a fresh download in
 * update mode. An error or an empty chapter list shows a network-failure toast and hides the
 * reader bar.
 */
package com.zalratec.view;

import com.zalratec.control.BookCacheManager;
import com.zalratec.modal.Book;
import com.zalratec.session.ReaderSession;
import com.shuqi.cont1.R;

class RecacheCallback
        implements BookCacheManager.LoadCallback<Book.BookInfo> {

    final ReaderBarDialog.TopActionBarHolder topActionBarHolder;
    RecacheCallback(ReaderBarDialog.TopActionBarHolder holder) {
        this.topActionBarHolder = holder;
    }
    @Override
    public void onError(int retCode) {
        topActionBarHolder.readerBarDialog.activity.hideLoading();
        topActionBarHolder.readerBarDialog.activity
                .showToast(topActionBarHolder.readerBarDialog.activity
                        .getString(R.string.recached_failed_as_network));
        topActionBarHolder.readerBarDialog.hide();
    }

    @Override
    public void onSuccess(Book.BookInfo info,
                          boolean fromCache, int retCode) {
        topActionBarHolder.readerBarDialog.activity.hideLoading();
        // A null result, or one without chapters, is handled the same way as an error.
        if (info != null && !info.isChapterListEmpty()) {
            ReaderSession.updateBookInfo(info);
            // Update mode is set on the read record and mirrored in the radio group before the
            // download starts. downloadChapters receives null here, whereas onModeChecked passes a
            // prompt string.
            ReaderSession.getReadRecord().updateLocalMode(false);
            topActionBarHolder.setModeChecked(false);
            topActionBarHolder.readerBarDialog.activity.downloadChapters(null);
        } else {
            topActionBarHolder.readerBarDialog.activity
                    .showToast(topActionBarHolder.readerBarDialog.activity
                            .getString(R.string.recached_failed_as_network));
            topActionBarHolder.readerBarDialog.hide();
        }
    }
}
