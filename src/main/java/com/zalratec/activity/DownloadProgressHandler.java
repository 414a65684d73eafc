/*
 * Turns download messages into progress text on the update screen. what 1 appends obj and a
 * percent sign, 0 and -1 show fixed texts, and other codes change nothing.
 */
package com.zalratec.activity;

import android.os.Handler;
import android.os.Message;

class DownloadProgressHandler extends Handler {

	final VersionUpdateActivity activity;
	DownloadProgressHandler(VersionUpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.progressText.setText("下载完成");
			break;
		case 1:
			activity.progressText.setText("下载中..." + (Integer) (msg.obj) + "%");
			break;
		case -1:
			activity.progressText.setText("下载失败");
		}
	}
	
}
