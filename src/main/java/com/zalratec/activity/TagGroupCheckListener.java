/*
 * Handles the choice of a tag button. It marks the choice in both filter copies, sets the query,
 * reloads from the first page and refreshes the filter description.
 */
package com.zalratec.activity;

import android.widget.CompoundButton;

class TagGroupCheckListener implements CompoundButton.OnCheckedChangeListener {
	final BookTagsListActivity activity;

	TagGroupCheckListener(BookTagsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so only a newly chosen button acts.
		if (!isChecked)
			return;

		// The button tag is its index, and both filter copies use the same index.
		int i = (Integer) buttonView.getTag();
		if (activity.headerFilters != null) {
			if (activity.headerFilters.tagDefault != null)
				activity.headerFilters.tagDefault.setChecked(false);
			activity.headerFilters.tagDefault = activity.headerFilters.tagButtons.get(i);
			activity.headerFilters.tagDefault.setChecked(isChecked);
		}
		if (activity.expandedFilters != null) {
			if (activity.expandedFilters.tagDefault != null)
				activity.expandedFilters.tagDefault.setChecked(false);
			activity.expandedFilters.tagDefault = activity.expandedFilters.tagButtons.get(i);
			activity.expandedFilters.tagDefault.setChecked(isChecked);
		}
		// While inflating, the buttons are only marked: the query is kept and no load starts,
		// though the description below is still updated.
		if (!activity.inflating) {
			// Index 0 selects the item's own query; any index i above 0 maps to tags.get(i - 1),
			// so 2 gives the second tag.
			activity.query = i == 0 ? activity.item.getQuery() : activity.tags.get(i - 1).getQuery();
		}
		if (!activity.inflating) {
			activity.resetPage = true;
			activity.loadBooks();
		}
		//update filters description
		activity.pendingQuery = activity.describeFilters();
	}
}
