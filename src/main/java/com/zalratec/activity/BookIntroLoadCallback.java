/*
 * Handles the outcome of loading a book's intro data. Failure drops the book from NodeCache and
 * shows a network or server error. Success stores the data, records whether the book is on the
 * shelf, binds the views and requests the book details. Both paths clear page.loadBookTask and end
 * the loading state, unless the page is finishing or destroyed.
 */
package com.zalratec.activity;

import com.zalratec.control.NodeCache;
import com.zalratec.control.BookshelfManager;
import com.zalratec.modal.Book;
import com.shuqi.cont1.R;
import com.utils.extract.AsyncCallback;

class BookIntroLoadCallback extends AsyncCallback<Book.BookInfo> {
	final BookIntroPage page;
	private final String bookId;

	BookIntroLoadCallback(BookIntroPage page, String bookId) {
		super();
		this.page = page;
		this.bookId = bookId;
	}

	@Override
	public void onFailure(int status) {
		// This runs before the lifecycle check, so the cache entry is removed even when the page
		// is gone.
		NodeCache.getInstance().remove(bookId);

		if (page.isFinishing() || page.destroyed) {
			return;
		}

		page.loadBookTask = null;
		page.finishLoading();

		// Status 1 selects the network-error text; every other status selects the server-error
		// text.
		if (status == 1) {
			page.errorView.setText(page.getString(R.string.network_error_and_refresh));
		} else {
			page.errorView.setText(page.getString(R.string.server_error));
		}
		page.errorView.showError();
	}

	/**
	 * 请求成功后的回调方法
	 */
	@Override
	public void onSuccess(Book.BookInfo data) {
		if (page.isFinishing() || page.destroyed) {
			return;
		}

		// The data and inBookshelf are both set before bindViews runs.
		page.bookIntroData = data;
		//检查是否已在书架
		page.inBookshelf = BookshelfManager.getInstance().isInBookshelf(page.bookId);
		page.bindViews();
		page.requestBookDetail(page.bookId);

		page.loadBookTask = null;
		page.finishLoading();
		page.errorView.hideError();
	}

}
