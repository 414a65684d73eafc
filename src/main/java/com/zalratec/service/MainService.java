/*
 * Registers a connectivity-change receiver and runs a background thread that periodically flushes
 * reading settings, releases the book cache and refreshes the bookshelf. The thread polls every
 * 300 ms and keeps going until stopListening sets the shared stopped flag, then does one final
 * flush before ending. startManagingDisk also starts the thread handed out by CacheManager if it
 * is not already running.
 */
package com.zalratec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.CacheManager;
import com.zalratec.control.ReadSettings;
import com.utils.TimeUtils;
import com.utils.log.Logger;

public class MainService {

	public class DiskManageThread extends Thread {
		@Override
		public void run() {
			Logger.info("main service", "start manage disk");
			while (!stopped) {
				int now = TimeUtils.currentSeconds();
				// A lastCleanTime of 0 forces a flush on the first pass; after that a flush runs
				// once more than 60 seconds have passed, e.g. last at 1000, next at 1061 or later.
				if (lastCleanTime == 0 || now - lastCleanTime > 60) {
					dumpData();
					lastCleanTime = now;
				}
				try {
					sleep(300);
				} catch (InterruptedException e) {
					Logger.error(TAG, e.getMessage());
				}
			}
			dumpData();
			Logger.info("main service", "stop manage disk");
		}
	}

	private static void dumpData() {
		Logger.debug(TAG, "dump data");
		ReadSettings.applyEditor();
		BookCacheManager.getInstance().release();
		BookshelfManager.getInstance().refresh();
	}

	static final String TAG = MainService.class.getName();
	private DiskManageThread manageThread = null;
	private int lastCleanTime = 0;
	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
	private boolean stopped = false;

	public void startListening(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(networkReceiver, filter);
	}

	public void stopListening(Context context) {
		stopped = true;
		context.unregisterReceiver(networkReceiver);
	}

	public void startManagingDisk() {
		if (manageThread == null)
			manageThread = new DiskManageThread();
		if (!manageThread.isAlive())
			manageThread.start();
		Thread thread = CacheManager.getCacheThread();
		if (!thread.isAlive()) {
			thread.start();
		}
	}
}
