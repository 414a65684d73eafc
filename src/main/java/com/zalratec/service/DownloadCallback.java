/*
 * Forwards download progress to the update service's listener. When the download finishes, it
 * sends a success or failure message to the service's handler and stops the service.
 */
package com.zalratec.service;

import android.os.Message;

import com.zalratec.control.DownloadController;

class DownloadCallback implements DownloadController.DownloadListener {
	final UpdateService service;

	DownloadCallback(UpdateService service) {
		this.service = service;
	}

	@Override
	public void onFinished(boolean success) {
		Message msg = service.handler.obtainMessage();
		// A reported success still counts as failure if the file is missing, is not a regular
		// file, or fails the version and signature check.
		if (success && service.apkFile.exists() && service.apkFile.isFile()
				&& service.isApkVersionValid(service.apkFile.getPath(), service.newestVersion)) {
			msg.what = 0;
			if (service.listener != null) {
				service.listener.onDownloadSuccess();
			}
		} else {
			msg.what = -1;
			if (service.listener != null) {
				service.listener.onDownloadFail();
			}
		}
		service.handler.sendMessage(msg);
		service.stopSelf();
	}

	@Override
	public void onItemDone(int index, String resultFile) {
	}

	@Override
	public void onItemStatus(int index, int hasSuccess) {
	}

	@Override
	public void onProgress(int progress) {
		if (service.listener != null) {
			service.listener.onProgress(progress);
		}
	}
}
