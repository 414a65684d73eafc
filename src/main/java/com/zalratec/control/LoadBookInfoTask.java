/*
 * Reads a book's chapter list and stored meta from the manager's database helper on a background
 * thread. On the main thread it hands the combined BookInfo to the callback or reports an error
 * code.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.control.BookCacheManager.LoadCallback;
import com.zalratec.modal.Book.BookInfo;
import com.zalratec.modal.Book.ChapterList;
import com.zalratec.modal.DBBookMeta;

/**
 * 从本地缓存中加载BookInfo
 */
class LoadBookInfoTask extends AsyncTask<Object, Object, BookInfo> {
	private final LoadCallback callback;
	private final String bookId;
	final BookCacheManager manager;

	LoadBookInfoTask(final BookCacheManager manager,
			String bookId, LoadCallback callback) {
		this.bookId = bookId;
		this.callback = callback;
		this.manager = manager;
	}

	@Override
	protected BookInfo doInBackground(Object[] args) {
		return this.loadBookInfoFromDb(args);
	}

	protected BookInfo loadBookInfoFromDb(Object... params) {
		ChapterList chapterList = this.manager.dbHelper
				.getChapterList(this.bookId);
		DBBookMeta meta = this.manager.dbHelper.getBookMeta(this.bookId);

		BookInfo info;
		// Both parts are required: if either lookup returns null, the callback gets error 5 rather
		// than a partial book.
		if (chapterList != null && meta != null) {
			info = new BookInfo();
			info.mBookMeta = meta;
			info.mChapterList = chapterList;
		} else {
			info = null;
		}

		return info;
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after cancellation, so a cancelled load
		// reports code 7.
		this.callback.onError(7);
	}

	@Override
	protected void onPostExecute(BookInfo info) {
		this.deliverResult(info);
	}

	protected void deliverResult(BookInfo item) {
		if (item != null) {
			// A successful database load always passes true and 0 as the extra arguments.
			this.callback.onSuccess(item, true, 0);
		} else {
			this.callback.onError(5);
		}
	}
}
