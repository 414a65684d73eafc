/*
 * Relays UpdateService download events to the activity's downloadHandler as messages: 0 for
 * success, -1 for failure and 1 for progress.
 */
package com.zalratec.activity;

import android.os.Message;

import com.zalratec.service.UpdateService;

class DownloadCallback implements UpdateService.UpdateListener {
	
	final VersionUpdateActivity activity;
	
	DownloadCallback(VersionUpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDownloadSuccess() {
		activity.downloadHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDownloadFail() {
		activity.downloadHandler.sendEmptyMessage(-1);

	}

	@Override
	public void onProgress(int progress) {
		// obtainMessage boxes the percentage into msg.obj, and DownloadProgressHandler casts it
		// back to Integer.
		Message msg = activity.downloadHandler.obtainMessage(1, progress);
		activity.downloadHandler.sendMessage(msg);
	}
	
}
