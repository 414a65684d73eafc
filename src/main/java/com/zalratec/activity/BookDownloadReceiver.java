/*
 * Download receiver bound to one ContentActivity. It accepts only events for the activity's
 * current book and mirrors their progress in the menu panel. When the download ends, it either
 * reloads the reader or reports the failure.
 */
package com.zalratec.activity;

import com.zalratec.control.DownloadReceiver;
import com.zalratec.modal.CacheJob;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;

/**
 * 下载接收器
 */
class BookDownloadReceiver extends DownloadReceiver {
    final ContentActivity activity;

    BookDownloadReceiver(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isTarget(String receiverId) {
        // A null or empty receiver id never matches, so events without an id are ignored.
        return !StringUtils.isEmpty(receiverId) && receiverId.equals(activity.bookId);
    }

    @Override
    public void onProgress(String bookId, int progress) {
        activity.menuPanel.updateDownloadProgress(progress, CacheJob.Status.RUNNING);
    }

    @Override
    public void onFinished(String bookId, boolean success, CacheJob.Status status) {
        activity.menuPanel.hideIfDownloadingShown();
        if (success) {
            // The bar is set to 100 before the reader is reinitialized from the finished download;
            // the status stays RUNNING.
            activity.menuPanel.updateDownloadProgress(100, CacheJob.Status.RUNNING);
            activity.showToast(activity.getString(R.string.download_book_finished_then_in_local_mode));
            activity.reinitReader();
        } else {
            activity.showToast(activity.getString(R.string.download_book_failed));
        }
    }
}
