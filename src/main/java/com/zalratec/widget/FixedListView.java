/*
 * Lays out every adapter item as a direct child, with no scrolling and no view recycling. Each
 * change or invalidation reported by the adapter removes all the children and builds every row
 * again, giving each one a click listener bound to its position.
 */
package com.zalratec.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：把适配器的每一项直接加为子 View，用在可滚动的页面内
 */
public class FixedListView extends LinearLayout {
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private BaseAdapter adapter;
	OnItemClickListener itemClickListener;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public FixedListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/** Keeps the orientation that the layout gives. */
	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		// The old adapter is unregistered first so that its later changes no longer rebuild this
		// list.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private void fillViews() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so n items cost n new views on every change.
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new FixedListItemClickListener(this, i));
			addView(child);
		}
	}
}
