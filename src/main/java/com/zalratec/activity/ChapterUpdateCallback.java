/*
 * Receives the result of a chapter list load for the chapter and bookmark popup. On success it
 * stores the book info in the reader session, then refreshes and scrolls the list. On error it
 * shows a network or server toast. Both paths clear syncTask and call the listener's
 * onPopupHidden.
 */
package com.zalratec.activity;

import android.widget.Toast;

import com.zalratec.ReaderApplication;
import com.zalratec.ReaderSession;
import com.zalratec.control.BookCacheManager;
import com.zalratec.modal.Book;
import com.shuqi.cont1.R;
import com.utils.LogUtils;

/**
 * 目录更新回调
 */
class ChapterUpdateCallback implements BookCacheManager.LoadCallback<Book.BookInfo> {
    final ChapterBookmarkPopup popup;
    private final ChapterBookmarkPopup.PopupStateListener callback;
    private final boolean showSuccessToast;

    ChapterUpdateCallback(ChapterBookmarkPopup popup,
                          ChapterBookmarkPopup.PopupStateListener callback,
                          boolean showSuccessToast) {
        this.popup = popup;
        this.callback = callback;
        this.showSuccessToast = showSuccessToast;
    }

    @Override
    public void onSuccess(Book.BookInfo bookInfo, boolean isLocal, int localResult) {
        // The session is updated before the null check, so the new info is kept even when only the
        // network error toast is shown.
        ReaderSession.current.updateBookInfo(bookInfo);
        callback.onPopupHidden();
        popup.syncTask = null;
        if (bookInfo.mChapterList == null) {
            Toast.makeText(ReaderApplication.getInstance(), popup.context.getString(R.string.err_net), Toast.LENGTH_SHORT).show();
        } else if (popup.chapterListView == null) {
            LogUtils.Logger.e(ChapterBookmarkPopup.TAG, "ChapterListPopupWindow list is null!");
        } else {
            popup.updateBookInfo(ReaderSession.current.getBookInfo());
            popup.scrollToCurrentChapter();
            // A reading chapter other than -1 from a non-local load is sent to the select listener
            // once, then reset to -1 so it is not applied again.
            if (popup.selectListener != null && bookInfo.mChapterList != null && bookInfo.mChapterList.getReadingChn() != -1 && !isLocal) {
                popup.selectListener.onChapterSelected(bookInfo.mChapterList.getReadingChn());
                bookInfo.mChapterList.setReadingChn(-1);
            }
            // The toast appears only for a non-empty list when showSuccessToast is false and
            // localResult is 0.
            if (bookInfo.mChapterList.mChapters.size() != 0 && !showSuccessToast && localResult == 0) {
                Toast.makeText(ReaderApplication.getInstance(), "目录更新成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        // Code 1 gets the network message, code 7 gets none, and any other code gets the server
        // error message.
        if (errorCode == 1) {
            Toast.makeText(ReaderApplication.getInstance(), popup.context.getString(R.string.err_net), Toast.LENGTH_SHORT).show();
        } else if (errorCode != 7) {
            Toast.makeText(ReaderApplication.getInstance(), popup.context.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
        popup.syncTask = null;
        callback.onPopupHidden();
    }
}
