/*
 * Downloads the chapters of one cache job at a time into the book cache. It uses a shared thread
 * pool, and a Handler runs all result handling on the thread that first called getInstance. setJob
 * polls with message 300 until no batch from an earlier job is running, then message 400 starts
 * the job: prepare it, take its pending chapters and dispatch batches. Each ChapterDownloadTask
 * posts message 200 with a BatchResult; handling it stores the contents, requeues failures,
 * adjusts the batch size and dispatches more. Message 500 polls every 300 ms until finishJobIfDone
 * sets jobDone and broadcasts the job's next status.
 */
package com.zalratec.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zalratec.ReaderApplication;
import com.zalratec.modal.Book;
import com.zalratec.modal.CacheDownloadJob;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.utils.NetworkUtils;
import com.utils.log.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheDownloadManager {
    private static final String TAG = CacheDownloadManager.class.getName();

    private static int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors the pool keeps 9 core threads and can grow to 13; dispatchBatches stops
     * adding batches once 9 are running.
     */
    private static final int CORE_POOL_SIZE = cpuCount * 2 + 1;
    private static final int MAX_POOL_SIZE = cpuCount * 3 + 1;
    private static final int QUEUE_SIZE = 512;

    private static final BlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<Runnable>(
            QUEUE_SIZE);
    private static final ThreadFactory THREAD_FACTORY = new DownloadThreadFactory();
    /**
     * With a queue bounded at 512, threads past the core count start only when the queue is full;
     * if the maximum is busy too, the oldest queued task is dropped, and idle extra threads exit
     * after 5 microseconds.
     */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, 5, TimeUnit.MICROSECONDS, TASK_QUEUE, THREAD_FACTORY,
            new ThreadPoolExecutor.DiscardOldestPolicy()); // 任务队列满，抛弃老任务

    private static CacheDownloadManager instance = null;

    /**
     * Counts consecutive batches that brought no content while the job was continuing; any batch
     * with content resets it, and so does resetState.
     */
    private int failCount = 0;
    /**
     * Chapters per batch, starting at 16 and kept between 1 and 32 by handleBatchResult;
     * resetState leaves it as is, so a new job starts at the previous job's size.
     */
    private int batchSize = 0x10;

    /**
     * Filled on a pool thread by ChapterDownloadTask and read on the handler thread.
     */
    class BatchResult {
        public boolean success;
        public ArrayList<Book.ChapterContent> contents;
        public ArrayList<Book.ChapterMeta> retryChapters;
        public Book.ChapterMeta[] chapters;
        public int elapsedMs;
    }

    class DownloadHandler extends Handler {

        private DownloadHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 400: // WHAT_ASYNC_START
                    startJob();
                    break;
                case 300: // WHAT_WATCH_TASKS
                    checkRunningBatches();
                    break;
                case 200: // WHAT_ASYNC_UPDATE
                    BatchResult taskResult = (BatchResult) msg.obj;
                    if (taskResult != null) {
                        handleBatchResult(taskResult);
                    }

                    // Decremented even for a null result, so every finished batch frees its slot
                    // before more are dispatched and completion is checked.
                    runningBatches.getAndDecrement();
                    dispatchBatches();
                    finishJobIfDone();
                    break;
                case 500: // WHAT_CHECK_JOB
                    checkJobFinish();
                    break;
                case 100: // WHAT_ASYNC_FINISH
                    finishJobIfDone();
                    break;
                default:
                    break;
            }
        }
    }

    DownloadHandler handler = new DownloadHandler();

    /**
     * Chapters still to download for the current job; null until startJob fills it.
     */
    private LinkedList<Book.ChapterMeta> pendingChapters = null;

    /**
     * Set when a job reaches its finish step; after that, results, dispatching and finish checks
     * for that job do nothing.
     */
    private boolean jobDone = false;

    /**
     * 检查当前正在运行的任务数，若有多余的未完成任务，则继续轮询等待
     */
    private void checkRunningBatches() {
        // Polls every 300 ms, so a new job never starts while batches from the previous job are
        // still reporting.
        if (this.runningBatches.get() > 0) {
            handler.sendEmptyMessageDelayed(300, 300);
        } else {
            // 没有正在运行的任务，直接开始任务
            handler.sendEmptyMessage(400);
        }
    }

    /**
     * 检查任务是否结束，未结束则继续轮询
     */
    private void checkJobFinish() {
        // Polling ends when the job finishes here, or when another path has already set jobDone.
        if (!jobDone) {
            if (!this.finishJobIfDone()) {
                // 轮询，每300毫秒检查如果是否完成所有正在执行的任务
                handler.sendEmptyMessageDelayed(500, 300);
            }
        }
    }

    private void startJob() {
        this.resetState();

        // A job that fails to prepare goes straight to the finish step, which picks its status.
        if (!currentJob.prepare()) {
            this.finishJobIfDone();
        } else {
            // prepare() stores the fetched meta of a book that had none yet
            if (this.currentMeta == null) {
                this.currentMeta = BookCacheManager.getInstance().getBookMeta(currentJob.getKey());
            }
            pendingChapters = currentJob.getCmetas();

            // With nothing to download, the job finishes at once, before any polling starts.
            if (pendingChapters == null || pendingChapters.size() == 0) {
                this.finishJobIfDone();
            } else {
                broadcastProgress();

                // 起一个任务定时检查是否已经结束
                handler.sendEmptyMessageDelayed(500, 300);

                // 若没有分派任何批次，则直接判断并完成当前任务
                if (!dispatchBatches()) {
                    this.finishJobIfDone();
                }
            }
        }
    }

    private boolean dispatchBatches() {
        boolean hasDispatched = false;
        // More than 6 consecutive empty batches stop dispatching; batches already running still
        // report, and the 500 poll then finishes the job.
        if (failCount <= 6) { // 判断失败次数是否超出
            // 1. 失败次数不超过6次
            // 2. 缓存任务未结束
            // 3. 当前队列中还有待处理任务
            // 4. 当前任务可以继续
            while (!jobDone && pendingChapters.size() > 0 && currentJob.isContinue()) {
                // Each pass pops up to batchSize chapters: 40 pending with batchSize 16 become
                // batches of 16, 16 and 8.
                int len = pendingChapters.size();
                if (len > batchSize) {
                    len = batchSize;
                }

                Book.ChapterMeta[] chapters = new Book.ChapterMeta[len];
                for (int i = 0; i < len; ++i) {
                    chapters[i] = pendingChapters.pop();
                }

                // 将任务丢进线程池
                if (chapters.length != 0) {
                    this.executeBatch(chapters);
                    hasDispatched = true;
                }
                // Stops once as many batches run as there are core threads; each returning result
                // calls dispatchBatches again for the rest.
                if (runningBatches.get() >= CORE_POOL_SIZE) {
                    break;
                }
            }
        } else {
            Logger.info(TAG, "task finish failloop:" + this.failCount);
        }

        return hasDispatched;
    }

    private void handleBatchResult(BatchResult result) {
        if (!this.jobDone) {

            //刷新前要最后确认一遍状态，以防在缓存过程中状态变化
            boolean needUpdate = this.currentJob.isContinue();
            // If the job stopped for any reason other than a pause, the batch's content and
            // retries are thrown away; a paused job still keeps what was downloaded.
            if (!needUpdate) {
                if (this.currentJob.getStatus() != CacheJob.Status.PAUSE) {
                    result.success = false;
                    result.contents.clear();
                    result.retryChapters.clear();
                }
            }

            // Any content resets the failure streak; each chapter is written to the cache and
            // counted on the job.
            if (result.contents.size() > 0) {
                this.failCount = 0;
                for (Book.ChapterContent content : result.contents) {
                    BookCacheManager.getInstance().updateChapterContent(currentJob.getKey(),
                            content.mCid, content);
                    currentJob.downloadJobPlus();
                }
            } else if (needUpdate) {
                ++this.failCount;
            }

            if (result.success) {
                if (needUpdate) {
                    this.broadcastProgress();
                }
            } else if (this.failCount <= 2) {
                if (result.retryChapters.size() == 0) {
                    for (int i = 0; i < result.chapters.length; ++i) {
                        pendingChapters.offer(result.chapters[i]);
                    }
                } else {
                    for (Book.ChapterMeta meta : result.retryChapters) {
                        pendingChapters.offer(meta);
                    }
                }
            }

            // 下载耗时>8秒，批次大小减半；下载耗时<3秒，批次大小翻倍
            if (result.elapsedMs > 8000) {
                this.batchSize = (this.batchSize / 2) > 1 ? this.batchSize / 2 : 1;
            } else if (result.elapsedMs < 3000) {
                this.batchSize = (this.batchSize * 2) < 0x20 ? this.batchSize * 2 : 0x20;
            }
        }
    }

    private boolean finishJobIfDone() {
        // True once the job is finished, now or earlier; false while batches still run for a
        // continuing job.
        boolean hadFinished = true;
        if (!this.jobDone) {
            Logger.info(TAG, "check is job finish");
            // A job that stopped continuing finishes at once, even with batches in flight; their
            // results are ignored afterwards because jobDone is set.
            if (this.runningBatches.get() <= 0 || !this.currentJob.isContinue()) {
                Logger.info(TAG, "job finish");
                boolean hasDownload = false;
                // The broadcast status stays at DELETED's value on both the success path and the
                // deleted path.
                int status = CacheJob.Status.DELETED.getValue();
                // Success needs a running job, an empty queue and the job's success threshold; the
                // job is then deleted and its record switched to local mode.
                if (this.currentJob.getStatus() == CacheJob.Status.RUNNING
                        && this.pendingChapters != null && this.pendingChapters.size() == 0
                        && this.currentJob.isSucThreshold()) {

                    // 当总的下载任务完成，并满足完成条件时
                    currentJob.deleteJob();

                    hasDownload = true;
                    // 删除下载任务后，将阅读记录设为本地模式
                    DBReadRecord record = BookshelfManager.getInstance().findRecordToWrite(this.currentJob.getKey(),
                            this.currentJob.getSrcInfo());
                    record.updateLocalMode(true);
                } else if (currentJob.getStatus() == CacheJob.Status.DELETED) {
                    currentJob.deleteJob();
                } else if (currentJob.getStatus() == CacheJob.Status.PAUSE) {
                    currentJob.setStatus(CacheJob.Status.PAUSE);
                    status = CacheJob.Status.PAUSE.getValue();
                } else if (!currentJob.checkValidAndSetNetType(NetworkUtils.getNetType())) {
                    // 网络不满足条件时，等待
                    currentJob.setStatus(CacheJob.Status.WAITING);
                    status = CacheJob.Status.WAITING.getValue();
                } else {
                    // Reached when the job did not succeed and the network check passes, such as a
                    // running job that still has chapters left after dispatching stopped.
                    currentJob.setStatus(CacheJob.Status.REFRESH);
                    status = CacheJob.Status.REFRESH.getValue();
                }

                // 下载完成后, 查询状态并广播
                Intent intent = new Intent("DOWNLOAD_FINISH");
                intent.putExtra("DOWNLOAD_BOOKID", currentJob.getKey());
                intent.putExtra("DOWNLOAD_RESULT", hasDownload);
                intent.putExtra("DOWNLOAD_STATUS", status);
                ReaderApplication.getInstance().sendBroadcast(intent);

                currentJob.finish();
                this.jobDone = true; // 防止重复下载
            } else {
                hadFinished = false;
            }
        }
        return hadFinished;
    }

    /**
     * runningBatches and batchSize are not reset here; setJob's polling waits for runningBatches
     * to reach zero before a job starts.
     */
    private void resetState() {
        this.pendingChapters = null;
        this.failCount = 0;
        this.jobDone = false;
    }

    private void executeBatch(Book.ChapterMeta[] chapters) {
        ChapterDownloadTask task = new ChapterDownloadTask(this, chapters);
        // 将本次任务计入活动任务中
        this.runningBatches.getAndIncrement();
        EXECUTOR.execute(task);
    }

    private void broadcastProgress() {
        Intent intent = new Intent("DOWNLOAD_PROGRESS");
        intent.putExtra("DOWNLOAD_BOOKID", currentJob.getKey());
        intent.putExtra("DOWNLOAD_PROGRESS", currentJob.getProgress());
        ReaderApplication.getInstance().sendBroadcast(intent);
    }

    public static CacheDownloadManager getInstance() {
        if (instance == null) {
            instance = new CacheDownloadManager();
        }
        return instance;
    }

    /**
     * Package-visible because ChapterDownloadTask reads the job and meta from pool threads.
     */
    CacheDownloadJob currentJob = null;
    DBBookMeta currentMeta = null;
    // 当前活动任务的数量
    private final AtomicInteger runningBatches = new AtomicInteger(0);

    /**
     * 缓存任务，当currentJob为null和不为null时，均可使用setJob设置
     */
    public void setJob(CacheDownloadJob job) {
        this.currentJob = job;
        // A null job only clears the field; no polling or start follows, and progress is broadcast
        // only when the book's meta is already cached.
        if (this.currentJob != null) {
            this.currentMeta = BookCacheManager.getInstance()
                    .getBookMeta(this.currentJob.getKey());
            if (this.currentMeta != null) {
                this.broadcastProgress();
            }
            this.checkRunningBatches();
        }
    }

}
