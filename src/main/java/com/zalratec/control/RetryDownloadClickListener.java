/*
 * Confirm button of requestDownload's mobile-data dialog. It adds the download job again with
 * mobile data allowed and the same chapter range and listener. bookUrl holds the value that
 * requestDownload passed as cover and goes back into that same position.
 */
package com.zalratec.control;

import android.content.Context;
import android.view.View;

 class RetryDownloadClickListener implements android.view.View.OnClickListener {

    private final CacheManager.DownloadStateListener listener;
    private final int startChapter;
	private final int endChapter;
	private final String bookId;
    private final Context context;
    private final String bookUrl;
    final CacheManager manager;

     RetryDownloadClickListener(CacheManager cachemanager, Context context, String bookId, String bookUrl, int startChapter, int endChapter, 
                             CacheManager.DownloadStateListener listener) {
        manager = cachemanager;
        this.context = context;
        this.bookId = bookId;
        this.bookUrl = bookUrl;
        this.startChapter = startChapter;
        this.endChapter = endChapter;
        this.listener = listener;
    }

    public void onClick(View v) {
        manager.addDownloadJob(context, bookId, bookUrl, startChapter, endChapter, true, listener);
    }
}
