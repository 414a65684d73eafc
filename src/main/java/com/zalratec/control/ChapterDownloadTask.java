/*
 * Downloads one batch of chapters on a pool thread and hands the outcome back to
 * CacheDownloadManager's handler as message 200.
 */
package com.zalratec.control;

import android.os.Message;

import com.zalratec.modal.Book;
import com.utils.TimeUtils;
import com.utils.extract.BookInfoFetcher;

import java.util.ArrayList;

class ChapterDownloadTask implements Runnable {
    private final Book.ChapterMeta[] chapters;
    final CacheDownloadManager owner;

    ChapterDownloadTask(CacheDownloadManager manager, Book.ChapterMeta[] chapterMetas) {
        this.owner = manager;
        this.chapters = chapterMetas;
    }

    @Override
    public void run() {
        long startTime = TimeUtils.currentTimeMillis();
        boolean success;
        final ArrayList<Book.ChapterContent> contents = new ArrayList<Book.ChapterContent>();
        final ArrayList<Book.ChapterMeta> retryChapters = new ArrayList<Book.ChapterMeta>();
        // Reads the owner's current meta and job when the task runs, not when it was queued.
        success = BookInfoFetcher.downloadChapters(this.owner.currentMeta,
                this.owner.currentJob.getSrcInfo(), chapters, contents,
                retryChapters);
        CacheDownloadManager.BatchResult result = this.owner.new BatchResult();
        result.chapters = chapters;
        result.contents = contents;
        result.retryChapters = retryChapters;
        result.success = success;
        long endTime = TimeUtils.currentTimeMillis();
        // The elapsed wall time drives the batch-size change in handleBatchResult.
        result.elapsedMs = (int) (endTime - startTime);
        Message msg = new Message();
        msg.what = 200; // WHAT_ASYNC_UPDATE
        msg.obj = result;
        // Sending through the handler moves the result onto the handler's thread, where all job
        // state is changed.
        this.owner.handler.sendMessage(msg);

    }
}
