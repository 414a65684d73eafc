/*
 * Confirm button of startJob's network dialog. It marks the job to ignore the network type,
 * resumes it through the manager and passes resumeJob's result, always true, to the callback.
 */
package com.zalratec.control;

import android.view.View;

import com.zalratec.modal.DBCacheJob;

 class IgnoreNetClickListener implements android.view.View.OnClickListener {
    private final DBCacheJob job;
    private final CacheManager.CacheJobCallback callback;
	final CacheManager manager;

     IgnoreNetClickListener(CacheManager cachemanager, DBCacheJob job,
     		CacheManager.CacheJobCallback callback) {
        manager = cachemanager;
        this.job = job;
        this.callback = callback;
    }

    public void onClick(View v) {
        job.setIsIgnoreNet(true);
        callback.onResult(manager.resumeJob(job));
    }
}
