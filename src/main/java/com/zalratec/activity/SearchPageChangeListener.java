/*
 * Forwards ViewPager page events to the fragment's tab indicator so the tabs follow the pager.
 */
package com.zalratec.activity;

import android.support.v4.view.ViewPager;

class SearchPageChangeListener implements ViewPager.OnPageChangeListener {

	final SearchResultFragment fragment;
	
	SearchPageChangeListener(SearchResultFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		fragment.tabIndicator.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		fragment.tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// On selection, the fragment handles the tab change first, and only then is the indicator
		// moved to the same position.
		fragment.onTabChanged(position);
		fragment.tabIndicator.onPageSelected(position);
	}
}
