/*
 * Receives the bookshelf load result for the fragment. Each outcome dismisses the loading
 * indicator when this load showed one and clears fragment.loadTask. Except for a cancelled load,
 * each outcome then calls onRefreshFinished with the forceRefresh flag and an update count.
 */
package com.zalratec.activity;

import android.widget.Toast;

import com.zalratec.ReaderApplication;
import com.zalratec.control.BookshelfManager;
import com.zalratec.modal.Bookshelf;
import com.shuqi.cont1.R;

class BookShelfLoadCallback implements BookshelfManager.LoadCallback {
	final BookShelfFragment fragment;
	private final boolean showLoading;
	private final boolean forceRefresh;

	BookShelfLoadCallback(BookShelfFragment fragment, boolean showLoading, boolean forceRefresh) {
		super();
		this.fragment = fragment;
		this.showLoading = showLoading;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public void onEmpty() {
		if (showLoading) {
			fragment.dismissLoading();
		}

		fragment.loadTask = null;
		// An empty result clears the stored shelf and reports zero updates.
		fragment.bookshelf = null;
		fragment.onRefreshFinished(forceRefresh, 0);
	}

	@Override
	public void onError(String msg) {
		if (showLoading) {
			fragment.dismissLoading();
		}

		fragment.loadTask = null;
		// A "cancelled" message only stops the pull-to-refresh animation, with no toast and no
		// onRefreshFinished; msg must be non-null here.
		if (msg.equals("cancelled")) {
			if (fragment.pullToRefreshList != null) {
				fragment.pullToRefreshList.stopRefreshing();
			}
		} else {
			Toast.makeText(ReaderApplication.getContext(),
					ReaderApplication.getContext().getString(R.string.err_read_bookshelf_from_net) +
							"(" + msg + ")",
					Toast.LENGTH_SHORT).show();
			fragment.onRefreshFinished(forceRefresh, 0);
		}
	}

	@Override
	public void onLoaded(Bookshelf shelf) {
		if (showLoading) {
			fragment.dismissLoading();
		}

		fragment.loadTask = null;
		fragment.bookshelf = shelf;
		// The update count is read from the shelf just stored; refreshOnVisible follows only loads
		// that showed the loading indicator.
		fragment.onRefreshFinished(forceRefresh, fragment.bookshelf.getUpdateNum());
		if (showLoading) {
			fragment.refreshOnVisible();
		}
	}
}
