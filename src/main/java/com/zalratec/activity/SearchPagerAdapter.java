/*
 * Supplies the pager's pages straight from the fragment's tabs array, so page count and order are
 * those of that array. pos must be a valid index into it.
 */
package com.zalratec.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class SearchPagerAdapter extends FragmentPagerAdapter{
	
	final SearchResultFragment fragment;
	
	SearchPagerAdapter(SearchResultFragment fragment, FragmentManager fm) {
		super(fm);
		this.fragment = fragment;		
	}

	@Override
	public int getCount() {
			return fragment.tabs.length;
	}

	@Override
	public Fragment getItem(int pos) {
			return fragment.tabs[pos];
	}
}
