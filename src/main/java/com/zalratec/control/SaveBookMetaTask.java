/*
 * Re-reads a book's stored meta in the background and writes it back through updateBookMeta. It
 * then calls the manager's release and passes the meta's source info to BookInfoFetcher. If no
 * meta is found, the failure is only logged.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.modal.DBBookMeta;
import com.utils.LogUtils.Logger;
import com.utils.extract.BookInfoFetcher;

class SaveBookMetaTask extends AsyncTask<Object, Object, Object> {

	private final String bookId;
	final BookCacheManager manager;

	SaveBookMetaTask(BookCacheManager manager, String bookId) {
		this.bookId = bookId;
		this.manager = manager;
	}

	@Override
	protected Object doInBackground(Object[] args) {
		DBBookMeta meta = this.manager.dbHelper.getBookMeta(bookId);
		if (meta != null) {
			this.manager.dbHelper.updateBookMeta(bookId, meta);
			this.manager.release();
			BookInfoFetcher.updateSrcInfo(bookId, meta.getSrcInfo());
		} else {
			Logger.error(BookCacheManager.TAG, "get book meta from bookshelf cache fail:"
					+ bookId);
		}
		// Nothing is returned to the main thread, so callers get no completion signal.
		return null;
	}
}
