/*
 * Receives download events for the book shown on an intro page and mirrors them in its UI.
 * Progress goes to the shared downloading dialog. The end event hides that dialog and toasts the
 * outcome. On success it also disables the bookshelf and cache buttons and refreshes the chapter
 * labels from the loaded book data.
 */
package com.zalratec.activity;

import android.widget.Toast;

import com.zalratec.control.BookshelfManager;
import com.zalratec.control.DownloadReceiver;
import com.zalratec.modal.CacheJob;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;
import com.utils.LogUtils.Logger;

class BookIntroDownloadReceiver extends DownloadReceiver {
	final BookIntroPage page;

	BookIntroDownloadReceiver(BookIntroPage page) {
		super();
		this.page = page;
	}

	@Override
	public boolean accept(String bookId) {
		// Only events for this page's non-empty bookId are accepted; an empty id never matches.
		return !StringUtils.isEmpty(bookId) && bookId.equals(page.bookId);
	}

	@Override
	public void onDownloadProgress(String bookId, int percent) {
		if (page.dialog != null) {
			page.dialog.setPercent(percent);
			page.dialog.setStatus(CacheJob.Status.RUNNING);
		}

		// Once the book is on the shelf, the add button switches to the remove label and is
		// disabled.
		if (BookshelfManager.getInstance().isInBookshelf(bookId)) {
			if (page.addBookshelfButton != null) {
				page.addBookshelfButton.setText(page.getString(R.string.intro_page_remove_bookshelf));
				page.addBookshelfButton.setEnabled(false);
			}
		}
	}

	@Override
	public void onDownloadEnd(String bookId, boolean succ, CacheJob.Status status) {
		Logger.info("bookintro", "onDownloadEnd:" + succ + " . " + bookId);
		if (page.dialog != null) {
			page.dialog.hide();
		}

		// The dialog is hidden first, even for a finishing or destroyed page; every later step
		// touches the page's views and is skipped in that case.
		if (page.isFinishing() || page.destroyed) {
			return;
		}

		if (succ) {
			if (page.dialog != null) {
				page.dialog.setPercent(100);
			}

			Toast.makeText(page, page.getString(R.string.download_book_finished_then_in_local_mode),
					Toast.LENGTH_SHORT).show();
			if (BookshelfManager.getInstance().isInBookshelf(bookId)) {
				page.addBookshelfButton.setText(page.getString(R.string.intro_page_remove_bookshelf));
				page.addBookshelfButton.setEnabled(false);
			}

			page.cacheBookButton.setText(R.string.book_has_cached);
			page.cacheBookButton.setEnabled(false);

			// The chapter labels change only when both the intro data and its book meta are
			// loaded; otherwise they keep their current text.
			if (page.bookIntroData != null && page.bookIntroData.mBookMeta != null) {
				// 设置最新章节
				page.chapterListCount.setText(page.getString(R.string.chapter_list_count_label,
						page.bookIntroData.mBookMeta.getSiteChn()));
				page.latestChapterName.setText(page.bookIntroData.mBookMeta.getSiteLastChapter());
			}
		} else {
			Toast.makeText(page, page.getString(R.string.download_book_failed), Toast.LENGTH_SHORT).show();
		}
	}
}
