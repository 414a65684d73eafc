package com.zalratec.activity;

import android.widget.ListView;

import com.zalratec.widget.pull.PullToRefreshBase;

/**
 * 目录刷新监听
 */
class ChapterListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final ChapterBookmarkPopup popup;

    ChapterListRefreshListener(ChapterBookmarkPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Passing false into requestChapters keeps the success toast enabled. The callback sets
        // needRefresh while a request is running.
        popup.requestChapters(false, new ChapterListRefreshCallback(this));
        // If no request went pending, the pull-to-refresh indicator is reset after 300 ms instead
        // of staying stuck.
        if (!popup.needRefresh) {
            popup.chapterListView.postDelayed(new ChapterListRefreshRunnable(this), 300);
        }
    }
}
