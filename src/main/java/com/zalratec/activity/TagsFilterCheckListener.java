/*
 * Applies a chosen order button. It marks the button in both filter copies and stores
 * orderValues[index] as the order. Unless the screen is inflating, it also reloads from the first
 * page; the filter description is refreshed either way.
 */
package com.zalratec.activity;

import android.widget.CompoundButton;

/**
 * 筛选按钮的点击监听
 */
class TagsFilterCheckListener implements CompoundButton.OnCheckedChangeListener {
	final BookTagsListActivity activity;

	TagsFilterCheckListener(BookTagsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked)
			return;

		// The tag is the button index into each copy's orderButtons and into orderValues, so it
		// must be valid for all of them.
		int i = (Integer) buttonView.getTag();
		if (activity.headerFilters != null) {
			// The previous default is unchecked before the new one takes its place, leaving one
			// checked button per group.
			if (activity.headerFilters.orderDefault != null)
				activity.headerFilters.orderDefault.setChecked(false);
			activity.headerFilters.orderDefault = activity.headerFilters.orderButtons.get(i);
			activity.headerFilters.orderDefault.setChecked(isChecked);
		}
		if (activity.expandedFilters != null) {
			if (activity.expandedFilters.orderDefault != null)
				activity.expandedFilters.orderDefault.setChecked(false);
			activity.expandedFilters.orderDefault = activity.expandedFilters.orderButtons.get(i);
			activity.expandedFilters.orderDefault.setChecked(isChecked);
		}
		activity.orderValue = BookTagsListActivity.orderValues[i];
		if (!activity.inflating) {
			activity.resetPage = true;
			activity.loadBooks();
		}
		activity.pendingQuery = activity.describeFilters();
	}
}
