/*
 * Runs a Runnable about 16 ms later by wrapping it in a message with code 1000; the handler runs
 * the message's task unless it is null.
 */
package com.zalratec.widget;

import android.os.Handler;
import android.os.Message;

/** 延时任务执行器. */
public class DelayedTaskRunner {

	/**
	 * Built with the no-argument Handler constructor when the class first loads, so it binds to
	 * that thread's Looper.
	 */
	private static final Handler handler = new DelayedTaskHandler();

	public static void postDelayed(Runnable runnable) {
		Message message = new Message();
		message.what = DelayedTaskHandler.CODE_RUNNABLE;
		message.obj = runnable;
		handler.sendMessageDelayed(message, 16);
	}

	public static class DelayedTaskHandler extends Handler {

		private final static int CODE_RUNNABLE = 1000;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_RUNNABLE:
				if (msg.obj != null) {
					((Runnable) msg.obj).run();
				}
				break;

			default:
				break;
			}
		}

	}
}
