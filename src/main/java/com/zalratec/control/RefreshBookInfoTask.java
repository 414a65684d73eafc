/*
 * Supplies the cache-read and save steps that BookInfoTask uses when refreshing one book, with
 * every step keyed by bookId.
 */
package com.zalratec.control;

import com.zalratec.control.BookCacheManager.BookInfoTask;
import com.zalratec.control.BookCacheManager.LoadCallback;
import com.zalratec.modal.Book.BookInfo;

class RefreshBookInfoTask extends BookInfoTask {
	final BookCacheManager manager;
	private final String bookId;

	RefreshBookInfoTask(BookCacheManager outer, BookCacheManager manager,
			LoadCallback callback, String key, String name, String author,
			int type, String site, String url, String source, String extra,
			int from, String bookId) {
		outer.super(callback, key, name, author, type, site, url, source,
				extra, from);
		this.bookId = bookId;
		this.manager = manager;
	}

	@Override
	protected BookInfo loadCachedBookInfo() {
		// Reads through the shared BookCacheManager instance rather than the manager field.
		return BookCacheManager.getInstance().loadBookInfoFromCache(this.bookId);
	}

	@Override
	protected BookInfo processBookInfo(BookInfo item) {
		// Only a result that has chapters overwrites the stored meta and chapter list. An empty
		// result is discarded, and the cached info for bookId is returned in its place.
		if (!item.isChapterListEmpty()) {
			this.manager.dbHelper.saveBookMeta(this.bookId, item.mBookMeta);
			this.manager.dbHelper.saveChapterList(this.bookId,
					item.mChapterList);
		} else {
			item = BookCacheManager.getInstance().loadBookInfoFromCache(
					this.bookId);
		}

		return item;
	}
}
