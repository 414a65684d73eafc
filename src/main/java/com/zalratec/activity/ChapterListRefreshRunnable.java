/*
 * Delayed task that stops the chapter list's pull-to-refresh indicator, which it reaches through
 * the refresh listener's popup.
 */
package com.zalratec.activity;

/**
 * 目录刷新延迟执行
 */
class ChapterListRefreshRunnable implements Runnable {
    final ChapterListRefreshListener refreshListener;

    ChapterListRefreshRunnable(ChapterListRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void run() {
        refreshListener.popup.chapterListView.stopRefreshing();
    }
}
