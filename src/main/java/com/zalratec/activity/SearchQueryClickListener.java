/*
 * Click handler that opens BookshelfSearchResultActivity and passes the query as the "query"
 * extra.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zalratec.control.BookshelfManager;
import com.utils.DensityUtils;

class SearchQueryClickListener implements View.OnClickListener {

	final SearchResultFragment.SearchFragment fragment;	
	private final BookshelfManager.BookItem bookInfo;
	private final String query;
	SearchQueryClickListener(SearchResultFragment.SearchFragment fragment, BookshelfManager.BookItem bookInfo, String query) {
		this.fragment = fragment;
		this.bookInfo = bookInfo;
		this.query = query;
	}
	
	@Override
	public void onClick(View v) {
		// Nothing happens unless a book item with a record was given. A null or empty query also
		// stops here before any intent is built.
		if (bookInfo != null && bookInfo.record != null) {
			if (TextUtils.isEmpty(query)) return;
			
			Intent intent = new Intent(fragment.activity, BookshelfSearchResultActivity.class);
			intent.putExtra("query", query);
			DensityUtils.startActivity(fragment.activity,intent);
		}
	}
	
}
