/*
 * Keeps the list's first visible item in filterIndex and uses it to drive the floating filters and
 * the review bar that summarizes the current filters.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AbsListView;

class TagsScrollListener implements AbsListView.OnScrollListener {
	final BookTagsListActivity activity;

	TagsScrollListener(BookTagsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        /*回到列表头部时，隐藏浮动的筛选区域*/
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& activity.filterIndex == 0) {
			// Hides the floating filters once scrolling stops at the very top.
			activity.syncExpandedFilters().setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
		// Scrolling past the recorded position hides floating filters that the review bar opened;
		// clearing hasMore makes this happen once per opening.
		if (activity.filterIndex < firstVisibleItem && activity.hasMore) {
			activity.syncExpandedFilters().setVisibility(View.GONE);
			activity.hasMore = false;
		}

		// The description is computed lazily and reused until a filter change replaces it.
		if (activity.pendingQuery == null) {
			activity.pendingQuery = activity.describeFilters();
		}
		// The review bar shows only when the top row is off screen, and then it shows
		// pendingQuery.
		if (firstVisibleItem == 0) {
			activity.reviewLayout.setVisibility(View.GONE);
		} else {
			activity.reviewText.setText(activity.pendingQuery);
			activity.reviewLayout.setVisibility(View.VISIBLE);
		}
		activity.filterIndex = firstVisibleItem;
	}
}
