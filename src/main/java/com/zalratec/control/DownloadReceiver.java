/*
 * Dispatches cache download broadcasts to subclass hooks. getIntentFilter registers the two
 * actions, and onReceive reads the book id and lets isTarget and accept veto it. It then calls the
 * paired progress or finish hooks in turn. Both default filters pass every id, and every hook is
 * empty.
 */
package com.zalratec.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalratec.modal.CacheJob;

/**
 * 接收缓存下载的进度（DOWNLOAD_PROGRESS）与结束（DOWNLOAD_FINISH）广播，
 * 交给子类覆盖的回调；未覆盖的回调什么也不做
 */
public abstract class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Pass this filter when registering a subclass; onReceive acts only on these two action
	 * strings and ignores any other action after the filter checks.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD_PROGRESS");
		filter.addAction("DOWNLOAD_FINISH");
		return filter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String bookId = intent.getStringExtra("DOWNLOAD_BOOKID");
		// Both checks run before the action is examined, so a rejected book gets neither progress
		// nor finish calls; bookId may be null if the sender left out the extra.
		if (!isTarget(bookId) || !accept(bookId)) {
			return;
		}
		if ("DOWNLOAD_PROGRESS".equals(intent.getAction())) {
			int progress = intent.getIntExtra("DOWNLOAD_PROGRESS", 0);
			onProgress(bookId, progress);
			onDownloadProgress(bookId, progress);
		} else if ("DOWNLOAD_FINISH".equals(intent.getAction())) {
			boolean success = intent.getBooleanExtra("DOWNLOAD_RESULT", false);
			// A missing status extra falls back to WAITING's value, so valueOf receives WAITING's
			// own number.
			CacheJob.Status status = CacheJob.Status.valueOf(intent.getIntExtra("DOWNLOAD_STATUS", CacheJob.Status.WAITING.getValue()));
			onFinished(bookId, success, status);
			onDownloadEnd(bookId, success, status);
			// listChanged is true once CacheManager no longer holds a job for this book, so a
			// subclass can refresh a list that has lost the finished entry.
			onStatusChanged(bookId, !CacheManager.getInstance().containsJob(bookId), status);
		}
	}

	public boolean isTarget(String bookId) {
		return true;
	}

	public boolean accept(String bookId) {
		return true;
	}

	public void onProgress(String bookId, int progress) {
	}

	public void onDownloadProgress(String bookId, int progress) {
	}

	public void onFinished(String bookId, boolean success, CacheJob.Status status) {
	}

	public void onDownloadEnd(String bookId, boolean success, CacheJob.Status status) {
	}

	public void onStatusChanged(String bookId, boolean listChanged, CacheJob.Status status) {
	}
}
