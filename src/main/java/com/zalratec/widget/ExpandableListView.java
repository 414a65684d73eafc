/*
 * Wraps a FixedListView in the expand/collapse frame. When collapsed, only the first
 * COLLAPSED_ROWS child rows stay visible and the rest are GONE; when expanded, every row shows,
 * and the bar appears only when there are more rows than that. Because the list rebuilds its rows
 * on each data change, a StateObserver reapplies the current state one message later.
 * onStateChanged passes each toggle on to the listener.
 */
package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

/**
 * A fixed list that shows its first rows until it is expanded; the state listener hears each
 * change.
 */
public class ExpandableListView extends ExpandableLayout {
	static final int COLLAPSED_ROWS = 3;

	public interface OnStateChangeListener {
		void onStateChange(boolean expanded);
	}

	final FixedListView listView;
	private OnStateChangeListener stateChangeListener;

	public ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new FixedListView(context);
		setContent(listView);
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
		if (adapter != null) {
			// Registered after the list's own observer, so it hears a change first: it applies the
			// state once the list has rebuilt its rows.
			adapter.registerDataSetObserver(new StateObserver(this));
		}
		// Applies the current state at once to the rows the list has just built; when collapsed,
		// rows past the third are hidden straight away.
		applyState(expanded);
	}

	public void setOnItemClickLinstener(FixedListView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		stateChangeListener = listener;
	}

	@Override
	Animation.AnimationListener animationListener() {
		return new ExpandableListViewAnimationListener(this);
	}

	@Override
	Runnable heightTask() {
		return new ExpandableListViewHeightTask(this);
	}

	@Override
	void applyState(boolean expanded) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			// For example, with 5 rows while collapsed, rows 0 to 2 are VISIBLE and rows 3 and 4
			// are GONE.
			listView.getChildAt(i).setVisibility(expanded || i < COLLAPSED_ROWS ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	boolean canExpand() {
		return listView.getChildCount() > COLLAPSED_ROWS;
	}

	@Override
	void onStateChanged(boolean expanded) {
		if (stateChangeListener != null) {
			stateChangeListener.onStateChange(expanded);
		}
	}

	static class StateObserver extends DataSetObserver implements Runnable {
		final ExpandableListView owner;

		StateObserver(ExpandableListView owner) {
			this.owner = owner;
		}

		@Override
		public void onChanged() {
			// Posting defers the reapply until the notification pass is over. FixedListView
			// rebuilds its children synchronously in its own onChanged, so the state lands on the
			// new rows whatever the observer order.
			owner.post(this);
		}

		@Override
		public void run() {
			owner.applyState(owner.expanded);
		}
	}
}
