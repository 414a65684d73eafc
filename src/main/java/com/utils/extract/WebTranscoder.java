package com.utils.extract;

import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.zalratec.modal.Book;
import com.zalratec.modal.CacheNodeHTML;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.utils.StringUtils;
import com.utils.DensityUtils;

import java.util.HashSet;

/**
 * Turns a web page (a book's catalogue or one of its chapters) into a book: the page is fetched,
 * its chapter links and meta are parsed (PageParser.updateBookFromUrl) and the meta, with the
 * catalogue URL as sid and srcInfo "ME", goes to the callback. Fetched pages stay cached for a
 * while, so the reader's first catalogue load reuses them.
 */
public class WebTranscoder {
	private static WebTranscoder instance;
	/**
	 * Holds at most 8 pages; the least recently used is dropped first.
	 */
	private final LruCache<String, CacheNodeHTML> pages = new LruCache<String, CacheNodeHTML>(8);
	/**
	 * URLs being transcoded now. A second request for one of them ends with 100 instead of running
	 * twice.
	 */
	private final HashSet<String> running = new HashSet<String>();

	/**
	 * Codes to onError: 1 page not loaded, 8 no book found, 100 the same page is in work, 7
	 * cancelled, -1 no page given. The task calls onSuccess and onError; callers that use the
	 * onConvert names get them through these.
	 */
	public interface TranscodeCallback {
		default void onSuccess(DBBookMeta bookMeta) {
			onConvertSuccess(bookMeta);
		}

		default void onError(int code) {
			onConvertError(code);
		}

		default void onConvertSuccess(DBBookMeta bookMeta) {
		}

		default void onConvertError(int code) {
		}
	}

	/**
	 * Synchronized, so every thread gets the same instance and the same page cache.
	 */
	public static synchronized WebTranscoder getInstance() {
		if (instance == null) {
			instance = new WebTranscoder();
		}
		return instance;
	}

	/**
	 * The page at url, from the cache while younger than 10 minutes; null if it cannot be loaded.
	 */
	public CacheNodeHTML getPage(String url) {
		CacheNodeHTML node = pages.get(url);
		// 600 seconds gives the 10 minutes of freshness.
		if (node != null && !node.isExpired(600)) {
			return node;
		}
		String data = PageFetcher.fetch(url);
		if (data == null) {
			return null;
		}
		node = new CacheNodeHTML(data);
		// A failed fetch is not cached, so the next call tries again.
		pages.put(url, node);
		return node;
	}

	public void remove(String url) {
		if (url != null) {
			pages.remove(url);
		}
	}

	public AsyncTask<Object, Object, DBBookMeta> transcode(TranscodeCallback callback, PageParser.ChapterTarget target) {
		TranscodeTask task = new TranscodeTask(callback, target);
		DensityUtils.executeTask(task);
		return task;
	}

	private class TranscodeTask extends AsyncTask<Object, Object, DBBookMeta> {
		private final TranscodeCallback callback;
		private final PageParser.ChapterTarget target;
		/**
		 * Stays 8 when parsing runs but yields no valid book.
		 */
		private int code = 8;

		TranscodeTask(TranscodeCallback callback, PageParser.ChapterTarget target) {
			this.callback = callback;
			this.target = target;
		}

		@Override
		protected DBBookMeta doInBackground(Object... params) {
			if (target == null || StringUtils.isEmpty(target.url)) {
				code = -1;
				return null;
			}
			synchronized (running) {
				// add returns false when the URL is already in work.
				if (!running.add(target.url)) {
					code = 100;
					return null;
				}
			}
			try {
				CacheNodeHTML node = getPage(target.url);
				if (node == null) {
					code = 1;
					return null;
				}
				// opened from a chapter page: its link gives the chapter pattern and the place to
				// start reading
				if (!StringUtils.isEmpty(target.matchedText)) {
					// The cached node is changed in place, so later readers of this cached page
					// see these fields too.
					node.chapterurl = target.matchedText;
					node.fromcurl = target.matchedText;
				}
				Book.BookInfo info = new Book.BookInfo();
				// ret 1 is reported as 1, page not loaded. Any other failure is reported as 8.
				int ret = PageParser.updateBookFromUrl(info, target.url, null, -1, null, null);
				if (ret == 0 && info.mBookMeta != null && info.mBookMeta.isValid()) {
					return info.mBookMeta;
				}
				code = ret == 1 ? 1 : 8;
				return null;
			} finally {
				// In finally, so the URL is freed on every return and exception.
				synchronized (running) {
					running.remove(target.url);
				}
			}
		}

		@Override
		protected void onPostExecute(DBBookMeta bookMeta) {
			if (bookMeta == null) {
				callback.onError(code);
			} else {
				callback.onSuccess(bookMeta);
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task reports 7 here, and onPostExecute is not called.
			callback.onError(7);
		}
	}
}
