/*
 * Popup state listener that the refresh listener passes to requestChapters. Once the request is
 * running it sets the popup's needRefresh flag; when the request ends it clears the flag and stops
 * the pull-to-refresh indicator.
 */
package com.zalratec.activity;

/**
 * 目录刷新回调
 */
class ChapterListRefreshCallback implements ChapterBookmarkPopup.PopupStateListener {
    final ChapterListRefreshListener refreshListener;

    ChapterListRefreshCallback(ChapterListRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onPopupShown() {
        refreshListener.popup.needRefresh = true;
    }

    @Override
    public void onPopupHidden() {
        refreshListener.popup.needRefresh = false;
        refreshListener.popup.chapterListView.stopRefreshing();
    }
}
