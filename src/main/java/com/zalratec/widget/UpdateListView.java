package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

/**
 * A list that asks its RefreshListener for more rows when it is scrolled to its last row; the
 * "more" footer shows while a load runs, and a load ends when it hides. It asks again once new
 * rows have arrived, or on a further scroll by the user after the load ended. An outside scroll
 * listener is still called.
 */
public class UpdateListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshListener {
		void onRefresh();
	}

	private RefreshListener refreshListener;
	private AbsListView.OnScrollListener outerScrollListener;
	private final LinearLayout moreView;
	/**
	 * -1 means no load has been asked for yet. Otherwise this holds totalItemCount from the last
	 * request.
	 */
	private int refreshCount = -1;
	private int scrollState = SCROLL_STATE_IDLE;

	public UpdateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		moreView = new LinearLayout(context);
		moreView.setGravity(Gravity.CENTER);
		int padding = DensityUtils.dpToPx(12);
		moreView.setPadding(padding, padding, padding, padding);
		moreView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setPadding(padding, 0, 0, 0);
		text.setText(R.string.label_loading_more);
		moreView.addView(text);
		moreView.setVisibility(View.GONE);
		LinearLayout footer = new LinearLayout(context);
		// Only moreView is hidden; the wrapper row stays in the list, so totalItemCount always
		// counts it.
		footer.addView(moreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The footer is not selectable.
		addFooterView(footer, null, false);
		// super is called so that this class's own override does not store itself as the outside
		// listener.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// The outside listener is only stored; this list stays the real listener and forwards
		// every call.
		outerScrollListener = listener;
	}

	public View getMoreView() {
		return moreView;
	}

	public ListAdapter getWrappedAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Ends the running load: the footer hides and the next scroll to the end asks again. */
	public void onRefreshComplete() {
		moreView.setVisibility(View.GONE);
	}

	/** Starts over after the rows were replaced, e.g. cleared. */
	public void refresh() {
		onRefreshComplete();
		// Clearing the count lets the next scroll to the end ask again, even when the row count
		// equals the old one.
		refreshCount = -1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// A request goes out when the last row is visible and either the count changed since the
		// last request, or the footer is hidden and the user is scrolling. For example, 20 rows
		// plus the footer make a total of 21; while the total stays 21 and the footer shows,
		// nothing repeats.
		if (refreshListener != null && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& (totalItemCount != refreshCount || (moreView.getVisibility() != View.VISIBLE && scrollState != SCROLL_STATE_IDLE))) {
			ListAdapter adapter = getWrappedAdapter();
			// No request is made while the list holds only the footer. The wrapped adapter's count
			// excludes it.
			if (adapter == null || adapter.getCount() == 0) {
				return;
			}
			refreshCount = totalItemCount;
			moreView.setVisibility(View.VISIBLE);
			refreshListener.onRefresh();
		}
	}
}
