/*
 * Receives search results for one tab, chosen by index into the fragment's tabs. It updates that
 * tab and then asks the fragment to redraw the current page when something changed.
 */
package com.zalratec.activity;

import android.widget.Toast;

import com.zalratec.control.BookshelfManager;
import com.zalratec.control.SearchController;
import com.zalratec.modal.Book;
import com.shuqi.cont1.R;

import java.util.List;

class SearchResultCallback implements SearchController.SearchListener {

	private final int index;
	final SearchResultFragment fragment;
	
	SearchResultCallback(SearchResultFragment fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onError(int code) {
		fragment.hideLoading();
		
		// Code -1 warns about a repeated request, 1 shows the network error, 7 shows nothing, and
		// any other code shows the server error.
		if (code == -1) {
			Toast.makeText(fragment.hostActivity,"请不要重复请求",
					Toast.LENGTH_SHORT).show();
		} else if (code == 1) {
			Toast.makeText(fragment.hostActivity, fragment.getString(R.string.err_net),
					Toast.LENGTH_SHORT).show();
		} else if (code == 7){
			// 此错误码不提示
		} else {
			Toast.makeText(fragment.hostActivity, fragment.getString(R.string.server_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResult(List<Book.BookMeta> books, boolean append, int errorCode, 
			BookshelfManager.BookItem headBook,boolean hasMultiple) {
		boolean change = true;
		// A non-zero code goes through onError, which also hides loading.
		if (errorCode != 0) {
			onError(errorCode);
			change = false;
		} else {
			fragment.hideLoading();
			// A null or empty list shows the empty-list toast and leaves the tab's results as they
			// were.
			if (books == null || books.isEmpty()) {
				//没有更多的了.
				Toast.makeText(fragment.hostActivity,fragment.getString(R.string.empty_book_list),
						Toast.LENGTH_SHORT).show();
				change = false;
			} else {
				fragment.tabs[index].setResults(books, append);
			}
		}

		// A header book forces a redraw even after an error or an empty list. For example,
		// errorCode 1 with a headBook still refreshes the page.
		if (null != headBook) {
			fragment.tabs[index].headerBook = headBook;
			fragment.tabs[index].hasMultipleResults = hasMultiple;
			change = true;
		}

		if (change) {
			fragment.notifyCurrentPage();
		}
	}

}
