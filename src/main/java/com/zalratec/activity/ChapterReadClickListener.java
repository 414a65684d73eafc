/*
 * Click handler that caches the captured book info through the content activity, passing true as
 * cacheBook's second argument.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.modal.Book;

/**
 * 点击后缓存书籍
 */
class ChapterReadClickListener implements View.OnClickListener {
    final ContentActivity activity;
    private final Book.BookInfo info;

    ChapterReadClickListener(ContentActivity activity, Book.BookInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        activity.cacheBook(info, true);
    }
}
