/*
 * Holds the list fragment for an AdLoader ad callback and overrides none of the callback's
 * methods.
 */
package com.zalratec.activity;

import com.zalratec.widget.AdLoader;

class SearchListViewCallback implements AdLoader.AdCallback {
	
	final SearchResultListViewFragment fragment;
	SearchListViewCallback(SearchResultListViewFragment fragment) {
		this.fragment = fragment;
	}
}
