/*
 * Click handler that retries the book list by calling loadBooks, without setting resetPage.
 */
package com.zalratec.activity;

import android.view.View;

class TagsReloadClickListener implements View.OnClickListener {
	final BookTagsListActivity activity;

	TagsReloadClickListener(BookTagsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadBooks();
	}
}
