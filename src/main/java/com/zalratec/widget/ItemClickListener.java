/*
 * Handles a tap on one BottomSelectDialog row: recolors the tapped text in the highlight color,
 * reports the row index given at construction (not the view id) to itemSelectListener, then
 * dismisses the dialog.
 */
package com.zalratec.widget;

import android.view.View;
import android.widget.TextView;

class ItemClickListener implements View.OnClickListener {
	final BottomSelectDialog dialog;
	private final int position;

	ItemClickListener(BottomSelectDialog dialog, int position) {
		this.dialog = dialog;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			((TextView)v).setTextColor(dialog.highlightTextColor);
		}
		if (dialog.itemSelectListener != null) {
			dialog.itemSelectListener.onItemSelected(position);
		}
		dialog.dismiss();
	}
}
