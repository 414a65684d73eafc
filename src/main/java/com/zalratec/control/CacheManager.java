/*
 * Queues cached book downloads and runs them one at a time on a single background looper thread.
 * getCacheThread wraps the singleton in a thread that the caller must start. run() then installs a
 * CacheHandler and posts the first schedule message, and each finished job posts the next. UI code
 * adds, pauses, resumes and deletes jobs in the shared CacheJobStore, locking the manager while it
 * reads currentJob, which the handler replaces. Network changes land in netType and are checked
 * against the current job, and mobile-data downloads go through a confirm dialog first.
 */
package com.zalratec.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalratec.ReaderApplication;
import com.zalratec.database.CacheJobStore;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.DBCacheJob;
import com.shuqi.cont1.R;
import com.utils.LogUtils;
import com.utils.NetworkUtils;

import java.util.List;

public class CacheManager implements CacheJob.NotifyJobFinish, Runnable {

    static final String TAG = CacheManager.class.getName();
    private static Thread cacheThread = null;
    private static CacheManager instance = null;

    /**
     * The first call builds the singleton and seeds its netType through onNetChanged. Later calls
     * return it unchanged.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
            // 1 means wifi, -1 means no network, anything else is mobile
            int curt = NetworkUtils.getNetworkType();
            CacheJob.NetType t = CacheJob.NetType.NONE;
            if (curt == 1) {
                t = CacheJob.NetType.WIFI;
            } else if (curt == -1) {
                t = CacheJob.NetType.NONE;
            } else {
                t = CacheJob.NetType.MOBILE;
            }
            instance.onNetChanged(t);
        }

        return instance;
    }

    /**
     * The thread is created once and is not started here. Later calls instead refresh netType from
     * NetworkUtils.getNetType(), but only once the singleton exists.
     */
    public static Thread getCacheThread() {
        if (cacheThread == null) {
            cacheThread = new Thread(getInstance(), "cache manager");
        } else {
            if (instance != null) {
                instance.onNetChanged(NetworkUtils.getNetType());
            }
        }

        return cacheThread;
    }

    CacheJobStore jobStore;

    CacheJob currentJob;
    CacheJob.NetType netType;

    private Handler handler;

    public CacheManager() {
        jobStore = new CacheJobStore();
        netType = CacheJob.NetType.NONE;
    }

    /**
     * Posts a schedule message after the given delay in milliseconds. Before run() has created the
     * handler, the request is dropped.
     */
    void scheduleNextJob(long uptimeMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(CacheHandler.MSG_SCHEDULE_NEXT_JOB, uptimeMillis);
        }
    }

    public interface DownloadStateListener {
        void onProgress(int progress, CacheJob.Status status);
    }

    final void addDownloadJob(Context context, String bookId, String cover, int fromChapter, int toChapter, boolean enableMobile, DownloadStateListener listener) {
        DBCacheJob job = DBCacheJob.createCacheDownloadJob(bookId,cover, fromChapter, enableMobile);
        // For example, fromChapter 3 and toChapter 10 give a total of 7, and a reversed or equal
        // range gives 0.
        job.setTotal(toChapter > fromChapter ? toChapter - fromChapter : 0);

        // A false result means the store did not add the job. The job already stored under bookId
        // is updated and resumed instead.
        if (!addJob(job)) {
            Toast.makeText(ReaderApplication.getContext(), context.getString(R.string.download_book_waiting), Toast.LENGTH_SHORT).show();
            DBCacheJob oldJob = (DBCacheJob) jobStore.getJob(bookId);
            if (oldJob != null) {
                if (oldJob.getTotal() == 0) {
                    // update old job total infomation;
                    oldJob.setTotal(toChapter - fromChapter);
                }

                oldJob.setIsIgnoreNet(enableMobile);
                resumeJob(oldJob);
                job = oldJob;
            }

        } else {
            Toast.makeText(ReaderApplication.getContext(), context.getString(R.string.download_book_added), Toast.LENGTH_SHORT).show();
        }

        // Reports the state of the kept job: the old one when it was found, else the new job even
        // though the store refused it.
        if (listener != null) {
            listener.onProgress(job.getProgress(), job.getStatus());
        }
    }

    public boolean addJob(CacheJob job) {
        return jobStore.addJob(job);
    }

    public CacheJob getJob(String key) {
        return jobStore.getJob(key);
    }

    public CacheJob.NetType getNetType() {
        return netType;
    }

    public List<DBCacheJob> getAllJobs() {
        return jobStore.getAllJobs();
    }

    public boolean containsJob(String key) {
        return jobStore.containsJob(key);
    }

    @Override
    public void notifyJobFinish() {
        scheduleNextJob(0);
    }

    /**
     * Pauses the given object. The queue's current job may be a separate object with the same key,
     * so that one is also marked PAUSE. Always returns true.
     */
    public boolean pauseJob(CacheJob job) {
        job.pause();
        synchronized (this) {
            if (currentJob != null && currentJob.getKey().equals(job.getKey())) {
                currentJob.setStatus(CacheJob.Status.PAUSE);
            }
        }

        return true;
    }

    /**
     * A matching current job is only flagged DELETED and is not removed from the store here. Any
     * other job is removed from the store at once. Always returns true.
     */
    public boolean deleteJob(String key) {
        if (currentJob != null && currentJob.getKey().equals(key)) {
            currentJob.setStatus(CacheJob.Status.DELETED);
        } else {
            this.jobStore.removeJob(key);
        }

        return true;
    }

    /**
     * Resumes the job right away when the current network allows it,
     * else asks the user first. The callback gets the result of resuming.
     */
    public boolean startJob(final Context context, final DBCacheJob job, final CacheJobCallback callback) {
        // Validity is checked against the singleton's netType. In the dialog, confirm goes through
        // IgnoreNetClickListener, while cancel leaves the callback uncalled.
        if (job.checkValidAndSetNetType(CacheManager.getInstance().getNetType())) {
            callback.onResult(resumeJob(job));
        } else {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(context.getString(R.string.alert_title));
            dialog.setMessage(context.getString(R.string.cache_manager_wifi_notify));
            dialog.setRechargeFinishButton(context.getString(R.string.confirm), new IgnoreNetClickListener(this, job, callback));
            dialog.setSecondButton(context.getString(R.string.cancel), null);
            dialog.show();
        }

        return true;
    }

    /**
     * Restarts unless this same job is already running, so a repeated resume does not restart a
     * live download; the queue's own copy of a paused current job goes on running, as pauseJob
     * stops that copy. Always returns true.
     */
    public boolean resumeJob(CacheJob job) {
        synchronized (this) {
            if (currentJob == null || !currentJob.getKey().equals(job.getKey())
                    || currentJob.getStatus() != CacheJob.Status.RUNNING) {
                job.restart();
                if (currentJob != null && currentJob.getKey().equals(job.getKey())
                        && currentJob.getStatus() == CacheJob.Status.PAUSE) {
                    currentJob.setStatus(CacheJob.Status.RUNNING);
                }
            }
        }

        return true;
    }

    /**
     * Must run on the thread from getCacheThread. It prepares a looper if needed, binds the
     * handler to it, posts the first schedule message and then stays in Looper.loop() handling
     * messages.
     */
    public void run() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        if (handler == null) {
            handler = new CacheHandler(this);
        }

        scheduleNextJob(0);

        Looper.loop();
    }

    /**
     * netType is written before the lock is taken. The current job, if any, is then rechecked
     * against it through checkValidAndSetNetType.
     */
    public void onNetChanged(CacheJob.NetType t) {
        LogUtils.Logger.debug(TAG, "net changed:" + t.getValue());
        this.netType = t;

        synchronized (this) {

            if (currentJob != null) {
                currentJob.checkValidAndSetNetType(this.netType);
            }
        }
    }

    public interface CacheJobCallback {
        void onResult(boolean isStarted);
    }

    /**
     * A null context does nothing. With no network, only a toast is shown. On mobile data, a
     * dialog asks first and its confirm adds the job with mobile allowed. On WIFI, the job is
     * added with mobile not enabled.
     */
    public void requestDownload(Context context, String bookId,String cover, int fromChapter, int toChapter, DownloadStateListener listener) {
        if (context != null) {
            if (netType == CacheJob.NetType.NONE) {
                Toast.makeText(ReaderApplication.getContext(), context.getString(R.string.network_error_and_refresh), Toast.LENGTH_SHORT).show();
            } else if (netType == CacheJob.NetType.MOBILE) {

                // prompt wifi tips;
                MessageDialog dialog = new MessageDialog(context);
                dialog.setTitle(context.getString(R.string.alert_title));
                dialog.setMessage(context.getString(R.string.cache_manager_wifi_notify));
                dialog.setRechargeFinishButton(context.getString(R.string.confirm), new RetryDownloadClickListener(this, context, bookId, cover,fromChapter, toChapter, listener));
                dialog.setSecondButton(context.getString(R.string.cancel), null);
                dialog.show();
            } else {
                addDownloadJob(context, bookId,cover, fromChapter, toChapter, false, listener);
            }
        }
    }

    /**
     * Follows the same add-or-update path as addDownloadJob, but without toasts or a listener, and
     * with the downloaded count preset on the new job. When the store refuses that job, the old
     * job's downloaded count stays as it was.
     */
    public void updateDownloadJob(String bookId, String cover, int fromChapter, int toChapter, int downloaded, boolean enableMobile) {
        DBCacheJob job = DBCacheJob.createCacheDownloadJob(bookId, cover, fromChapter, enableMobile, 1);
        job.setTotal(toChapter > fromChapter ? toChapter - fromChapter : 0);
        job.setDownloaded(downloaded);

        if (!addJob(job)) {
            DBCacheJob oldJob = (DBCacheJob) jobStore.getJob(bookId);
            if (oldJob != null) {
                if (oldJob.getTotal() == 0) {
                    // update old job total infomation;
                    oldJob.setTotal(toChapter > fromChapter ? toChapter - fromChapter : 0);
                }

                oldJob.setIsIgnoreNet(enableMobile);
                resumeJob(oldJob);
            }
        }
    }
}
