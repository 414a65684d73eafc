/*
 * Close control of the refresh-speed dialog: tells the dialog's listener the speed changed, then
 * dismisses.
 */
package com.zalratec.view;

import android.view.View;

class StopAndDismissListener implements View.OnClickListener {
	final AutoRefreshDialog dialog;

	StopAndDismissListener(AutoRefreshDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Not null-checked, so the dialog's listener must be set before this click can occur.
		dialog.listener.onSpeedChanged();
		dialog.dismiss();
	}
}
