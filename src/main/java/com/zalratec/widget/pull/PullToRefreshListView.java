/*
 * Supplies a ListView as the refreshable child of PullToRefreshBase. The base asks
 * isReadyForPullStart and isReadyForPullEnd, which defer to the edge checks in
 * PullToRefreshListGridView. The adapter and listener setters forward straight to that inner list.
 */
package com.zalratec.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. A tap that lands on no row is passed to the invalid-position
 * listener.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private View.OnClickListener invalidPositionListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The inner class is non-static so that its touch handler can read invalidPositionListener
		// from this outer view.
		return new InnerListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return PullToRefreshListGridView.isAtStart(refreshableView);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PullToRefreshListGridView.isAtEnd(refreshableView);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}

	public void setSelection(int position) {
		refreshableView.setSelection(position);
	}

	public void setOnTouchInvalidPositionListener(View.OnClickListener listener) {
		invalidPositionListener = listener;
	}

	class InnerListView extends ListView {
		InnerListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// The inner list is built from the outer view's attributes, so any id they carry is
			// cleared here rather than shared by both views.
			setId(View.NO_ID);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The event is still passed to super afterwards, so row clicks and scrolling behave as
			// usual. A release below the last row, for example, maps to INVALID_POSITION.
			if (invalidPositionListener != null && event.getAction() == MotionEvent.ACTION_UP
					&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
				invalidPositionListener.onClick(this);
			}
			return super.onTouchEvent(event);
		}
	}
}
