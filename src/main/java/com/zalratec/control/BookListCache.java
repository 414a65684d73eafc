/*
 * Provides one shared instance that keeps fetched book-list nodes in a size-weighed memory cache
 * and starts one background FetchBookListTask per request. The task reads or fills that cache
 * through the caller's parser and reports to the caller's listener. The task is returned so the
 * caller can keep or cancel it.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.modal.Book.BookMeta;
import com.zalratec.modal.CacheNode;
import com.utils.DensityUtils;
import com.utils.cache.MemoryCache;
import com.utils.extract.task.NodeParser;

import java.util.ArrayList;
import java.util.List;

public class BookListCache {
	private static BookListCache instance = null;
	/**
	 * FetchBookListTask reads and writes this cache directly, and NodeSizeCache.sizeOf decides how
	 * much each entry weighs.
	 */
	MemoryCache<String, CacheNode> nodeCache = null;

	public static interface BookListListener {
		public void onBooksLoaded(List<BookMeta> books, boolean isLastPage);

		public void onError(int status);
	}

	public static class BookListResult {
		public ArrayList<BookMeta> books = new ArrayList<BookMeta>();
		public boolean isLastPage = false;
	}
	
	public static BookListCache getInstance() {
		if (instance == null) {
			instance = new BookListCache();
		}
		return instance;
	}

	public BookListCache() {
		nodeCache = new NodeSizeCache(this, 10, 1);
	}

	public AsyncTask<Object, Object, BookListResult> fetchBookList(
			String url, BookListListener listener,
			NodeParser<CacheNode[], BookListResult> loader,
			int expire) {
		// A zero expire becomes 60*60*24 = 86400, which the task passes to CacheNode.isExpired as
		// its max age; any other value, including a negative one, is passed through unchanged.
		if (expire == 0) {
			expire = 60 * 60 * 24;
		}
		FetchBookListTask task = new FetchBookListTask(this, url, expire,
				loader, listener);
		DensityUtils.executeTask(task);
		return task;
	}
}
