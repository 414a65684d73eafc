/*
 * Passes every message it receives to its WorkPool's handleWorkMessage, on the thread whose looper
 * it was created with.
 */
package com.zalratec.control;

import android.os.Handler;
import android.os.Message;

class WorkPoolHandler extends Handler {
	final WorkPool pool;

	WorkPoolHandler(WorkPool owner) {
		this.pool = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		this.pool.handleWorkMessage(msg);
	}
}
