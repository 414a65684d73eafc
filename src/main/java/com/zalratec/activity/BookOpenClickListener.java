/*
 * Click handler that launches the reading screen through MainActivity for the book item it was
 * built with.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.BookshelfManager;

class BookOpenClickListener implements View.OnClickListener{

	final SearchResultFragment.SearchFragment fragment;
	private final BookshelfManager.BookItem bookInfo;
	
	BookOpenClickListener(SearchResultFragment.SearchFragment fragment,BookshelfManager.BookItem bookInfo) {
		this.fragment = fragment;
		this.bookInfo = bookInfo;
	}
	
	@Override
	public void onClick(View v) {
		// Does nothing when no book item or no record was given.
		if (bookInfo != null && bookInfo.record != null) {
			MainActivity.launchBook(fragment.activity, bookInfo.record.getId());
		}
	}
	
}
