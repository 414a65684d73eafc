/*
 * Turns a click on a cell view into an item click. The position comes from the Integer tag stored
 * under R.id.view_key_tag and the id from the adapter. Views without that tag are ignored.
 */
package com.zalratec.widget;

import android.view.View;

import com.shuqi.cont1.R;

class GridViewItemClickListener implements View.OnClickListener {
	final GridView owner;

	GridViewItemClickListener(GridView view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag(R.id.view_key_tag);
		if (tag != null && (tag instanceof Integer) && owner.itemClickListener != null) {
			int pos = ((Integer) tag).intValue();
			owner.itemClickListener.onItemClick(owner, v, pos, owner.adapter.getItemId(pos));
		}
	}
}
