/*
 * Click handler that caches the captured book info with false as cacheBook's second argument, the
 * counterpart of the read listener's true.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.modal.Book;

/**
 * 点击后缓存书籍
 */
class ChapterSkipClickListener implements View.OnClickListener {
    final ContentActivity activity;
    private final Book.BookInfo info;

    ChapterSkipClickListener(ContentActivity activity, Book.BookInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        activity.cacheBook(info, false);
    }
}
