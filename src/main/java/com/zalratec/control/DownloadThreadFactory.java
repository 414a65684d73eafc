/*
 * Supplies daemon threads for chapter downloads, named chapter-download-1, -2 and so on from a
 * shared counter.
 */
package com.zalratec.control;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 章节下载线程
 */
class DownloadThreadFactory implements ThreadFactory {
	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "chapter-download-" + count.getAndIncrement());
		// Daemon threads do not keep the process alive when only downloads remain.
		thread.setDaemon(true);
		return thread;
	}
}
