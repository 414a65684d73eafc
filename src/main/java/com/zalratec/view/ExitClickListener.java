/*
 * Exit control of the speech panel: notifies the listener's onExit, then dismisses the dialog,
 * which also stops it.
 */
package com.zalratec.view;

import android.view.View;

class ExitClickListener implements View.OnClickListener {

	final AutoSpeakDialog dialog;

	ExitClickListener(AutoSpeakDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.listener != null) {
			dialog.listener.onExit();
		}
		dialog.dismiss();
	}
}
