/*
 * Forwards a click on one FixedListView row to its itemClickListener, passing the position that
 * was fixed when this listener was built.
 */
package com.zalratec.widget;

import android.view.View;

class FixedListItemClickListener implements View.OnClickListener {
	final FixedListView list;
	private final int position;

	FixedListItemClickListener(FixedListView view, int position) {
		this.list = view;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (list.itemClickListener != null) {
			list.itemClickListener.onItemClick(v, position);
		}
	}
}
