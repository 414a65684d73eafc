/*
 * Runs the cache manager's job loop on the looper thread. Each schedule message pulls the next job
 * from the manager's store. When there is no job, or the job may not run on the current network,
 * it retries after 500 ms. Otherwise it starts the job with the manager as finish notifier, and
 * the manager's notifyJobFinish posts the next message at once.
 */
package com.zalratec.control;

import android.os.Handler;
import android.os.Message;

import com.zalratec.modal.CacheJob;
import com.utils.LogUtils;

 class CacheHandler extends Handler {

    static final int MSG_SCHEDULE_NEXT_JOB = 10;
	final CacheManager manager;

     CacheHandler(CacheManager cachemanager) {
        manager = cachemanager;
    }

    public void handleMessage(Message msg) {
        if (msg.what == MSG_SCHEDULE_NEXT_JOB) {
            try {
                synchronized (this) {
                    manager.currentJob = (CacheJob) manager.jobStore.nextJob();
                }

                if (manager.currentJob == null) {
                    manager.scheduleNextJob(500);
                } else if (manager.currentJob.getStatus() != CacheJob.Status.RUNNING && !manager.currentJob.checkValidAndSetNetType(manager.netType)) {
                    manager.currentJob.waiting();
                    manager.scheduleNextJob(500);
                } else {
                    LogUtils.Logger.debug(CacheManager.TAG, "start a job");
                    manager.currentJob.setFinishNotify(manager);
                    manager.currentJob.run();
                }
            } catch (Exception ex) {
                LogUtils.Logger.debug(CacheManager.TAG, ex.getMessage());
                manager.scheduleNextJob(500);
            }
        }
    }
}
