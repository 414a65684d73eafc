/*
 * Calls notifyDataSetChanged on the grid's adapter each time the ImgAdapter reports a data change.
 */
package com.zalratec.widget;

class GridViewAdapterObserver implements ImgAdapter.DataChangeListener {
	final GridView owner;

	GridViewAdapterObserver(GridView view) {
		this.owner = view;
	}

	@Override
	public void onDataChanged() {
		owner.adapter.notifyDataSetChanged();
	}
}
