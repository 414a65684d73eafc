/*
 * Applies a chosen status button. It marks the button in both filter copies and stores
 * statusValues[index] as the status. Unless the screen is inflating, it also reloads from the
 * first page; pendingQuery is refreshed either way.
 */
package com.zalratec.activity;

import android.widget.CompoundButton;

class TagsStatusCheckListener implements CompoundButton.OnCheckedChangeListener {
	final BookTagsListActivity activity;

	TagsStatusCheckListener(BookTagsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so only a newly chosen button acts.
		if (!isChecked)
			return;

		int i = (Integer) buttonView.getTag();
		if (activity.headerFilters != null) {
			if (activity.headerFilters.statusDefault != null)
				activity.headerFilters.statusDefault.setChecked(false);
			activity.headerFilters.statusDefault = activity.headerFilters.statusButtons.get(i);
			activity.headerFilters.statusDefault.setChecked(isChecked);
		}
		if (activity.expandedFilters != null) {
			if (activity.expandedFilters.statusDefault != null)
				activity.expandedFilters.statusDefault.setChecked(false);
			activity.expandedFilters.statusDefault = activity.expandedFilters.statusButtons.get(i);
			activity.expandedFilters.statusDefault.setChecked(isChecked);
		}
		// The tag index must be valid for statusValues and for both copies' statusButtons; the
		// value is kept even while inflating.
		activity.statusValue = BookTagsListActivity.statusValues[i];
		if (!activity.inflating) {
			activity.resetPage = true;
			activity.loadBooks();
		}
		activity.pendingQuery = activity.describeFilters();
	}
}
