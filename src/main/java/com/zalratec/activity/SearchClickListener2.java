package com.zalratec.activity;

import android.view.View;

/**
 * Opens the search screen.
 */
class SearchClickListener2 implements View.OnClickListener {
	final BookIntroPage page;

	SearchClickListener2(BookIntroPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.openActivity(SearchActivity.class);
	}
}
