/*
 * Delayed show step that LoadingDialog posts: it displays the dialog through showNow and then
 * starts the loading animation.
 */
package com.zalratec.activity;

import android.annotation.SuppressLint;
import android.os.Build;

import com.zalratec.ApiLevels;
import com.utils.LogUtils.Logger;

class ShowDialogTask implements Runnable {
	final LoadingDialog dialog;

	ShowDialogTask(LoadingDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		// Showing is skipped for a dialog without a context, or whose host activity is finishing
		// or, on API 17 and later, destroyed.
		if (dialog.getContext() == null
				|| dialog.hostActivity != null
				&& (dialog.hostActivity.isFinishing()
				|| ApiLevels.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& dialog.hostActivity.isDestroyed())) {
			return;
		}

		dialog.showNow();
		if (dialog.animDrawable != null) {
			Logger.debug(LoadingDialog.TAG, "start gif");
			dialog.animDrawable.start();
		}
	}
}
