/*
 * Hides the filter review bar and shows the floating filters, synced from the header; setting
 * hasMore lets the scroll listener hide them once the user scrolls on.
 */
package com.zalratec.activity;

import android.view.View;

class TagsListHideClickListener implements View.OnClickListener {
	final BookTagsListActivity activity;

	TagsListHideClickListener(BookTagsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reviewLayout.setVisibility(View.GONE);

		//显示列表头部的筛选区域
		activity.syncExpandedFilters().setVisibility(View.VISIBLE);
		activity.hasMore = true;
	}
}
