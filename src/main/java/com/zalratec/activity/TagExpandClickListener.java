/*
 * Toggles the extra filter row in both filter copies, the list header and the floating expanded
 * one, keeping their arrow icon, tag and row visibility the same.
 */
package com.zalratec.activity;

import android.view.View;

import com.shuqi.cont1.R;

class TagExpandClickListener implements View.OnClickListener {
	final BookTagsListActivity activity;

	TagExpandClickListener(BookTagsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The arrow's tag must hold the current state as a Boolean: true collapses the row and
		// shows expand_on, false expands it and shows expand_off. Each click stores the opposite
		// value.
		boolean expand = (Boolean) v.getTag();
		activity.headerFilters.expandArrow.setTag(!expand);
		activity.headerFilters.expandArrow.setImageResource(expand ? R.drawable.expand_on : R.drawable.expand_off);
		activity.headerFilters.expandRow.setVisibility(expand ? View.GONE : View.VISIBLE);

		if (activity.expandedFilters != null) {
			activity.expandedFilters.expandArrow.setTag(!expand);
			activity.expandedFilters.expandArrow.setImageResource(expand ? R.drawable.expand_on : R.drawable.expand_off);
			activity.expandedFilters.expandRow.setVisibility(expand ? View.GONE : View.VISIBLE);
		}
	}
}
