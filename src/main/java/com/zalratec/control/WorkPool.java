/*
 * Runs small background jobs on one HandlerThread named "workpool", created with the single pool
 * that getInstance builds on first call. Once the thread's looper is ready, the thread makes the
 * WorkPoolHandler and wakes any sender waiting on the pool. sendMessage posts the enum's ordinal
 * with its payload. handleWorkMessage turns that ordinal back into the enum and logs any exception
 * from a job.
 */
package com.zalratec.control;

import android.os.HandlerThread;
import android.os.Message;

import com.utils.log.Logger;

/**
 * One background thread for small jobs that the screens ask for by message.
 */
public class WorkPool {
    private static final String TAG = WorkPool.class.getName();
    private static WorkPool instance;

    public enum WorkPoolMsg {
        CHECK_PERSONAL_INFO
    }

    private WorkPoolHandler handler;

    private WorkPool() {
        HandlerThread thread = new HandlerThread("workpool") {
            @Override
            protected void onLooperPrepared() {
                synchronized (WorkPool.this) {
                    // Made on this thread, so the handler runs the jobs here.
                    handler = new WorkPoolHandler(WorkPool.this);
                    WorkPool.this.notifyAll();
                }
            }
        };
        thread.start();
    }

    public static synchronized WorkPool getInstance() {
        if (instance == null) {
            instance = new WorkPool();
        }
        return instance;
    }

    public synchronized void sendMessage(WorkPoolMsg what, Object obj) {
        // The handler is set on the pool thread after the constructor has returned, so an early
        // caller waits here. wait() releases this monitor so onLooperPrepared can enter it and
        // call notifyAll. An interrupted caller returns without posting anything.
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        handler.obtainMessage(what.ordinal(), obj).sendToTarget();
    }

    /**
     * Runs on the pool's thread.
     */
    void handleWorkMessage(Message msg) {
        try {
            // msg.what must be an ordinal produced by sendMessage; any other value makes
            // values()[...] throw, and the catch below logs it.
            switch (WorkPoolMsg.values()[msg.what]) {
                case CHECK_PERSONAL_INFO:
                    UCManager.getInstance().syncMemberInfo();
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }
}
