/*
 * Applies a chosen button from the chapter group. It marks the button in both filter copies and
 * stores chapterValues[index] in tagValue. Unless the screen is inflating, it also reloads from
 * the first page; pendingQuery is refreshed either way.
 */
package com.zalratec.activity;

import android.widget.CompoundButton;

class TagsSortCheckListener implements CompoundButton.OnCheckedChangeListener {
	final BookTagsListActivity activity;

	TagsSortCheckListener(BookTagsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so only a newly chosen button acts.
		if (!isChecked)
			return;

		// The tag must be a valid index into chapterValues and into both copies' chapterButtons.
		int i = (Integer) buttonView.getTag();
		if (activity.headerFilters != null) {
			if (activity.headerFilters.chapterDefault != null)
				activity.headerFilters.chapterDefault.setChecked(false);
			activity.headerFilters.chapterDefault = activity.headerFilters.chapterButtons.get(i);
			activity.headerFilters.chapterDefault.setChecked(isChecked);
		}
		if (activity.expandedFilters != null) {
			if (activity.expandedFilters.chapterDefault != null)
				activity.expandedFilters.chapterDefault.setChecked(false);
			activity.expandedFilters.chapterDefault = activity.expandedFilters.chapterButtons.get(i);
			activity.expandedFilters.chapterDefault.setChecked(isChecked);
		}
		// tagValue is set even while inflating, so the first load after inflation uses it.
		activity.tagValue = BookTagsListActivity.chapterValues[i];
		if (!activity.inflating) {
			activity.resetPage = true;
			activity.loadBooks();
		}
		activity.pendingQuery = activity.describeFilters();
	}
}
