/*
 * Runs one book-list request off the main thread and reports the result on the main thread. It
 * looks the id up in the owner's node cache. On a miss or an expired node the parser builds a new
 * node; on a hit the parser is given the cached node again. The listener then gets either the
 * parsed books or a status code, which is written in the background and read in onPostExecute.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.control.BookListCache.BookListListener;
import com.zalratec.control.BookListCache.BookListResult;
import com.zalratec.modal.CacheNode;
import com.utils.extract.task.NodeParser;

class FetchBookListTask extends AsyncTask<Object, Object, BookListResult> {
	private final String id;
	private int status;
	private final int maxAge;
	private final BookListListener listener;
	private final NodeParser callback;
	final BookListCache owner;

	FetchBookListTask(final BookListCache owner, String id,
			int maxAge, NodeParser loader, BookListListener listener) {
		// Stays 6 unless a failure below overwrites it, so a run with an empty or null result and
		// no other failure reports 6.
		this.status = 6;
		this.id = id;
		this.maxAge = maxAge;
		this.callback = loader;
		this.listener = listener;
		this.owner = owner;
	}

	@Override
	protected BookListResult doInBackground(Object[] args) {
		return this.fetchFromCacheOrNetwork(args);
	}

	protected BookListResult fetchFromCacheOrNetwork(Object... params) {
		BookListResult fetchResult;
		CacheNode[] node2;
		CacheNode node = null;
		try {
			node = (CacheNode) owner.nodeCache.get(id);
			if (node == null || node.isExpired(maxAge)) {
				// One-slot out parameter: the parser is expected to put the node it built in slot
				// 0, and if it leaves the slot null the status becomes 1.
				node2 = new CacheNode[1];
				fetchResult = (BookListResult) callback.parse(node2, id);
				node = node2[0];
				if (node == null) {
					status = 1;
				} else {
					// Only a node that produced at least one book is cached, so an empty page is
					// fetched again on the next call.
					if (fetchResult != null && !fetchResult.books.isEmpty()) {
						// cache node
						owner.nodeCache.put(id, node);
					}
				}
			} else {
				node2 = new CacheNode[1];
				node2[0] = node;
				fetchResult = (BookListResult) callback.parse(node2, id);
			}

		} catch (Exception e) {
			// Any exception, including a failed cast of the cache entry or the parse result, gives
			// status 2 and a null result.
			status = 2;
			fetchResult = null;
		}
		return fetchResult;
	}

	@Override
	protected void onPostExecute(BookListResult fetchResult) {
		this.notifyResult(fetchResult);
	}

	protected void notifyResult(BookListResult fetchResult) {
		if (fetchResult == null || fetchResult.books.isEmpty()) {
			this.listener.onError(status);
		} else {
			this.listener.onBooksLoaded(fetchResult.books,
					fetchResult.isLastPage);
		}
	}
}
