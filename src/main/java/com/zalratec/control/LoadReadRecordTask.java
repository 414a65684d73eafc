/*
 * Feeds a BookInfoTask with a BookInfo taken from a read record. Once a result is processed, it is
 * written back to the database under the record's id.
 */
package com.zalratec.control;

import com.zalratec.control.BookCacheManager.BookInfoTask;
import com.zalratec.control.BookCacheManager.LoadCallback;
import com.zalratec.modal.Book.BookInfo;
import com.zalratec.modal.DBReadRecord;

/**
 * 从历史记录中加载BookInfo
 */
class LoadReadRecordTask extends BookInfoTask {
	private final DBReadRecord readRecord;
	private final BookInfo bookInfo;
	final BookCacheManager manager;

	LoadReadRecordTask(BookCacheManager outer, BookCacheManager manager,
			LoadCallback callback, String key, String name, String author,
			int type, String site, String url, String source, String extra,
			int from, BookInfo info, DBReadRecord item) {
		outer.super(callback, key, name, author, type, site, url, source,
				extra, from);
		this.bookInfo = info;
		this.readRecord = item;
		this.manager = manager;
	}

	@Override
	protected BookInfo loadCachedBookInfo() {
		// Returns the info given at construction, with no lookup of its own.
		return this.bookInfo;
	}

	@Override
	protected BookInfo processBookInfo(BookInfo bookInfo) {
		String id = this.readRecord.getId();
		this.manager.dbHelper.saveBookMeta(id, bookInfo.mBookMeta);
		// A result with no chapters still has its meta saved above, but it is replaced by whatever
		// the cache holds for this id.
		if (bookInfo.isChapterListEmpty()) {
			bookInfo = this.manager.loadBookInfoFromCache(id);
		} else {
			// The flag is read before updateChapterList and set again afterwards, so a true value
			// survives whatever that call does to the list.
			boolean isOnlyNewest = bookInfo.mChapterList.isOnlyNewest();
			this.manager.updateChapterList(id, bookInfo.mChapterList);
			if (isOnlyNewest) {
				bookInfo.mChapterList.setOnlyNewest(true);
			}
		}

		return bookInfo;
	}
}
