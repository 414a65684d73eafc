/*
 * Wraps the shelf grid in pull-to-refresh and reports it ready to pull when it is scrolled fully
 * to its first or last row.
 */
package com.zalratec.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.zalratec.widget.GridView;

/**
 * The shelf's pull-to-refresh list of cell rows.
 */
public class PullToRefreshListGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshListGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView view = new GridView(context, attrs);
		// Clears any id that the container's attrs may have given the inner view.
		view.setId(View.NO_ID);
		return view;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isAtStart(refreshableView);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isAtEnd(refreshableView);
	}

	static boolean isAtStart(AbsListView view) {
		// An empty view counts as being at both start and end, so either pull is allowed.
		if (view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	static boolean isAtEnd(AbsListView view) {
		int count = view.getCount();
		if (view.getChildCount() == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		// Example: 20 items, last visible position 19, height 800 and bottom padding 0 give true
		// while the last child's bottom is at most 800, and false at 801.
		return view.getLastVisiblePosition() >= count - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
