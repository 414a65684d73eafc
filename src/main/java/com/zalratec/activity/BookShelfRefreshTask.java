/*
 * Runnable that stops the fragment's pull-to-refresh animation; pullToRefreshList must be non-null
 * when it runs.
 */
package com.zalratec.activity;

class BookShelfRefreshTask implements Runnable {
	final BookShelfFragment fragment;

	BookShelfRefreshTask(BookShelfFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.pullToRefreshList.stopRefreshing();
	}
}
