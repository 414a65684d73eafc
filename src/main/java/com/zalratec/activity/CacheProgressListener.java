/*
 * Passes each download state update, both progress and status, straight to the content activity's
 * cache progress display.
 */
package com.zalratec.activity;

import com.zalratec.control.CacheManager;
import com.zalratec.modal.CacheJob;

/**
 * 缓存进度监听
 */
class CacheProgressListener implements CacheManager.DownloadStateListener {
    final ContentActivity activity;

    CacheProgressListener(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int progress, CacheJob.Status status) {
        activity.showCacheProgress(progress, status);
    }
}
