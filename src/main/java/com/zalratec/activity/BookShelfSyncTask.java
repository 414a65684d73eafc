/*
 * Runnable that starts the fragment's pull-to-refresh animation; pullToRefreshList must be
 * non-null when it runs.
 */
package com.zalratec.activity;

class BookShelfSyncTask implements Runnable {
	final BookShelfFragment fragment;

	BookShelfSyncTask(BookShelfFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.pullToRefreshList.startRefreshing();
	}
}
