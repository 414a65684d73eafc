package com.zalratec.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;

/**
 * A list with a footer that either shows loading, offers "load more" on a tap, or is hidden when
 * nothing is left. In automatic mode a scroll to the end loads on its own.
 */
public class UpdateV2ListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	final Context context;
	final View footerView;
	final View loadingView;
	final TextView footerTextView;
	final int footerPadding;
	private OnRefreshListener onRefreshListener;
	private boolean autoLoad = false;
	private boolean loading = false;
	private boolean canLoadMore = false;

	public UpdateV2ListView(Context context) {
		super(context);
		this.context = context;
		footerPadding = DensityUtils.dpToPx(12);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		loadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footer.addView(loadingView);
		footerTextView = new TextView(context);
		footer.addView(footerTextView);
		footerView = footer;
		LinearLayout holder = new LinearLayout(context);
		holder.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(holder, null, false);
		// The footer stays hidden until startRefresh, stopRefresh or enableLoadMore is called.
		footerView.setVisibility(View.GONE);
		// This list is its own listener. A later setOnScrollListener by a caller replaces it, and
		// automatic loading then stops.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Shows the loading footer. */
	public void startRefresh() {
		loading = true;
		canLoadMore = false;
		loadingView.setVisibility(View.VISIBLE);
		footerTextView.setText(context.getString(R.string.label_source_loading));
		// The text size is set only here; enableLoadMore keeps whatever size was last set.
		footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_text_size));
		footerTextView.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
		// Taps on the footer are ignored while a load runs.
		footerView.setOnClickListener(null);
		footerView.setVisibility(View.VISIBLE);
	}

	/** Hides the footer: nothing is loading and nothing more is offered. */
	public void stopRefresh() {
		loading = false;
		canLoadMore = false;
		footerView.setOnClickListener(null);
		footerView.setVisibility(View.GONE);
	}

	/** Offers the next page: automatic mode loads at the end, otherwise a tap on the footer does. */
	public void enableLoadMore() {
		loading = false;
		canLoadMore = true;
		// The spinner is hidden here; startRefresh shows it again.
		loadingView.setVisibility(View.GONE);
		footerTextView.setText(context.getString(R.string.label_load_more));
		footerTextView.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
		footerView.setOnClickListener(new LoadMoreClickListener(this));
		footerView.setVisibility(View.VISIBLE);
	}

	/** Sets automatic loading; when set, loads now, otherwise offers the footer tap. */
	public void setAutoAndRefresh(boolean auto) {
		autoLoad = auto;
		if (auto) {
			startRefresh();
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		} else {
			enableLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// startRefresh clears canLoadMore and sets loading, so the many onScroll calls near the
		// end ask only once. Another request needs enableLoadMore again.
		if (autoLoad && canLoadMore && !loading && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			setAutoAndRefresh(true);
		}
	}
}
