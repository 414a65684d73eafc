/*
 * Handles a tap on the dialog's cancel view: reports that view's id to clickListener, if one is
 * set, then dismisses the dialog.
 */
package com.zalratec.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final BottomSelectDialog dialog;
	CancelClickListener(BottomSelectDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		if (dialog.clickListener != null) {
			dialog.clickListener.onItemSelected(v.getId());
		}
		dialog.dismiss();
	}
}
