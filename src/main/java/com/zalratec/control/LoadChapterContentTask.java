/*
 * Supplies the database-backed steps of a chapter-content load to the ChapterContentTask base in
 * BookCacheManager. Cached content is read by the book meta's id and the chapter id. Content
 * handed to processContent is saved under the same keys and returned unchanged.
 */
package com.zalratec.control;

import com.zalratec.control.BookCacheManager.ChapterContentTask;
import com.zalratec.control.BookCacheManager.LoadCallback;
import com.zalratec.modal.Book.ChapterContent;
import com.zalratec.modal.Book.ChapterMeta;
import com.zalratec.modal.DBBookMeta;

class LoadChapterContentTask extends ChapterContentTask {
	private final DBBookMeta meta;
	private final ChapterMeta chapter;
	final BookCacheManager manager;

	LoadChapterContentTask(BookCacheManager outer, BookCacheManager manager,
			DBBookMeta book, String key, ChapterMeta chapterToLoad,
			LoadCallback callback, int from, DBBookMeta bookMeta,
			ChapterMeta chapterMeta) {
		// The base is an inner class of BookCacheManager, so the qualified super call needs an
		// enclosing instance. The book and chapter passed to the base are kept apart from bookMeta
		// and chapterMeta, which supply the database keys here.
		outer.super(book, key, chapterToLoad, callback, from);
		this.meta = bookMeta;
		this.chapter = chapterMeta;
		this.manager = manager;
	}

	@Override
	protected ChapterContent loadCachedContent() {
		return this.manager.dbHelper.getChapterContent(this.meta.getId(),
				this.chapter.id);
	}

	@Override
	protected ChapterContent processContent(ChapterContent content) {
		this.manager.dbHelper.saveChapterContent(this.meta.getId(),
				this.chapter.id, content);
		return content;
	}
}
