/*
 * Passes long clicks on to itemLongClickListener only when columnCount is 1 or less and a listener
 * is set. In every other case it returns false, so the long click counts as unhandled.
 */
package com.zalratec.widget;

import android.view.View;
import android.widget.AdapterView;

class GridViewItemLongClickForwarder implements AdapterView.OnItemLongClickListener {
	final GridView owner;

	GridViewItemLongClickForwarder(GridView view) {
		this.owner = view;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return owner.columnCount > 1 || owner.itemLongClickListener == null ? false
				: owner.itemLongClickListener.onItemLongClick(parent, view, position, id);
	}
}
