/*
 * Passes AdapterView item clicks on to the grid's itemClickListener only when columnCount is 1 or
 * less and a listener is set; otherwise the click goes nowhere.
 */
package com.zalratec.widget;

import android.view.View;
import android.widget.AdapterView;

class GridViewItemClickForwarder implements AdapterView.OnItemClickListener {
	final GridView owner;

	GridViewItemClickForwarder(GridView view) {
		this.owner = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (owner.columnCount <= 1 && owner.itemClickListener != null) {
			owner.itemClickListener.onItemClick(parent, view, position, id);
		}
	}
}
