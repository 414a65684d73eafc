/*
 * Handles the result of a newest-chapter book-info load for ContentManager. On error it hides the
 * loading indicator and, except for code 7, shows a network (code 1) or server error toast. On
 * success it lets the base callback apply the result, then hides the indicator or, when
 * auto-loading, opens the chapter after the current one. When no such chapter exists, it signals a
 * page load instead.
 */
package com.zalratec.control;

import com.zalratec.modal.Book;
import com.shuqi.cont1.R;

class NewestChapterCallback extends ContentManager.BookInfoCallback {
    final ContentManager owner;
    private final boolean isAutoLoad;

    /**
     * The inner base class is bound to mgr through the qualified super call, while every later
     * access here goes through mgr2.
     */
    NewestChapterCallback(ContentManager mgr, ContentManager mgr2, boolean loadFresh, boolean autoLoad) {
        mgr.super(loadFresh);
        owner = mgr2;
        isAutoLoad = autoLoad;
    }

    @Override
    public void onError(int errCode) {
        switch (errCode) {
            case 1:
                if (owner.readerListener != null) {
                    owner.readerListener.hideLoading();
                    owner.readerListener.showToast2(owner.context.getString(R.string.err_net_load_newest_chapter));
                    return;
                }
                return;
            case 7:
                if (owner.readerListener != null) {
                    owner.readerListener.hideLoading();
                }
                return;
            default:
                if (owner.readerListener != null) {
                    owner.readerListener.hideLoading();
                    owner.readerListener.showToast2(owner.context.getString(R.string.err_server_load_newest_chapter));
                    return;
                }
                return;
        }
    }

    @Override
    public void onSuccess(Book.BookInfo result, boolean return_first_page, int errCode) {
        // A non-zero code that comes with a result, such as cached info returned after a failed
        // fetch, is handled as an error.
        if (errCode != 0) {
            onError(errCode);
            return;
        }
        super.onSuccess(result, return_first_page, errCode);
        if (!isAutoLoad) {
            if (owner.readerListener != null) {
                owner.readerListener.hideLoading();
            }
        } else if (owner.curChapterIndex + 1 < owner.getChapterCount()) {
            owner.loadChapter(owner.curChapterIndex + 1);
        } else if (owner.readerListener != null) {
            owner.readerListener.hideLoading();
            owner.readerListener.onPageLoadStarted();
        }
    }
}
