/*
 * Delayed hide step that LoadingDialog posts: it stops the loading animation and dismisses the
 * dialog if it is still showing.
 */
package com.zalratec.activity;

import android.annotation.SuppressLint;
import android.os.Build;

import com.zalratec.ApiLevels;
import com.utils.LogUtils.Logger;

class HideDialogTask implements Runnable {
	final LoadingDialog dialog;

	HideDialogTask(LoadingDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		// Does nothing when the dialog has no context or its host activity is finishing or
		// destroyed; isDestroyed is checked only on API 17 and later, where it exists.
		if (dialog.getContext() == null
				|| dialog.hostActivity != null
				&& (dialog.hostActivity.isFinishing()
				|| ApiLevels.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& dialog.hostActivity.isDestroyed())) {
			return;
		}
		if (dialog.animDrawable != null) {
			dialog.animDrawable.stop();
			Logger.debug(LoadingDialog.TAG, "stop gif");
		}
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
