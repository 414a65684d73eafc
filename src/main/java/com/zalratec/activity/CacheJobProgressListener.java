/*
 * Callback for a single cache job. When the job reports a result, it shows that job's current
 * progress and status in the content activity; the success flag is not read.
 */
package com.zalratec.activity;

import com.zalratec.control.CacheManager;
import com.zalratec.modal.CacheJob;

/**
 * 缓存任务进度监听
 */
class CacheJobProgressListener implements CacheManager.CacheJobCallback {
    final ContentActivity activity;
    private final CacheJob job;

    CacheJobProgressListener(ContentActivity activity, CacheJob job) {
        this.activity = activity;
        this.job = job;
    }

    @Override
    public void onResult(boolean success) {
        activity.showCacheProgress(job.getProgress(), job.getStatus());
    }
}
