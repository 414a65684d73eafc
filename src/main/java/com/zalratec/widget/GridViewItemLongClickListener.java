/*
 * Long-click version of the tagged-cell handler. It reads the position from the Integer tag stored
 * under R.id.view_key_tag and returns the listener's result. It returns false when the tag is
 * missing or not an Integer, or when no listener is set.
 */
package com.zalratec.widget;

import android.view.View;

import com.shuqi.cont1.R;

class GridViewItemLongClickListener implements View.OnLongClickListener {
	final GridView owner;

	GridViewItemLongClickListener(GridView view) {
		this.owner = view;
	}

	@Override
	public boolean onLongClick(View v) {
		Object tag = v.getTag(R.id.view_key_tag);
		boolean result = false;
		if (tag != null && (tag instanceof Integer) && owner.itemLongClickListener != null) {
			int pos = ((Integer) tag).intValue();
			result = owner.itemLongClickListener.onItemLongClick(owner, v, pos, owner.adapter.getItemId(pos));
		}
		return result;
	}
}
