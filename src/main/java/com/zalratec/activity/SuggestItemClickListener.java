/*
 * Click handler for one suggestion row that puts its keyword into the search box. The host
 * activity is cast to SearchActivity, so the fragment must sit in one.
 */
package com.zalratec.activity;

import android.view.View;

class SuggestItemClickListener implements View.OnClickListener {

	final SearchSuggestFragment.SuggestHolder holder;
	private final String keyword;
	SuggestItemClickListener(SearchSuggestFragment.SuggestHolder holder, String keyword) {
		this.holder = holder;
		this.keyword = keyword;
	}
	
	@Override
	public void onClick(View v) {
		((SearchActivity) holder.fragment.activity).setSearchText(keyword);
	}
	
}
