/*
 * Handles loading the newest chapter list before a book is cached. It always dismisses the
 * progress dialog first. It then caches the book directly or shows a recache dialog, and a load
 * error or missing chapter list shows a retry toast.
 */
package com.zalratec.activity;

import com.zalratec.control.BookCacheManager;
import com.zalratec.modal.Book;
import com.utils.LogUtils;

/**
 * 获取最新目录回调
 */
class NewestChapterCallback implements BookCacheManager.LoadCallback<Book.BookInfo> {
    final ContentActivity activity;
    private final boolean splitAllowed;
    private final boolean isFirstChapter;

    NewestChapterCallback(ContentActivity activity, boolean splitAllowed, boolean isFirstChapter) {
        this.activity = activity;
        this.splitAllowed = splitAllowed;
        this.isFirstChapter = isFirstChapter;
    }

    @Override
    public void onSuccess(Book.BookInfo bookInfo, boolean isLocal, int localResult) {
        activity.dismissProgress();
        if (bookInfo == null || bookInfo.mChapterList == null) {
            activity.showToast("获取最新目录失败，请稍后重试");
            return;
        }
        // Caching goes ahead when the list holds only the newest chapters, splitting is allowed,
        // or this is the first chapter; in any other case the recache dialog takes over.
        if (bookInfo.mChapterList.isOnlyNewest() || splitAllowed || isFirstChapter) {
            // A first chapter always caches with true, even when splitAllowed is false; other
            // cases pass splitAllowed through unchanged.
            if (isFirstChapter) {
                LogUtils.Logger.debug(ContentActivity.TAG2, "can't split chapter but is first!");
                activity.cacheBook(bookInfo, true);
            } else {
                LogUtils.Logger.debug(ContentActivity.TAG2, "split success");
                activity.cacheBook(bookInfo, splitAllowed);
            }
        } else {
            activity.showRecacheDialog(bookInfo);
        }
    }

    @Override
    public void onError(int errorCode) {
        activity.dismissProgress();
        activity.showToast("获取最新目录失败，请稍后重试");
    }
}
