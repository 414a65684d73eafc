/*
 * Starts book searches and throttles repeats. Static fields hold the last accepted keyword, type
 * and time, and checkSearchRequest and startSearch share them, so a call to either can block a
 * repeat through the other. Only one SearchTask is kept, and the previous one goes to cancelTask
 * before it is replaced. Each task may first look for a bookshelf match, then runs the remote
 * search and reports to its SearchListener on the main thread.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.activity.SearchResultFragment.SearchFragment;
import com.zalratec.control.BookshelfManager.BookItem;
import com.zalratec.modal.Book.BookMeta;
import com.utils.DensityUtils;
import com.utils.TimeUtils;
import com.utils.extract.BookInfoFetcher;

import java.util.ArrayList;
import java.util.List;

public class SearchController {

	private static int lastTime = 0;
	private static String lastKeyword = "";
	/**
	 * Holds the last search type, not a page number.
	 */
	private static int lastPage = 0;
	private static SearchTask currentTask;

	private static class SearchTask extends
			AsyncTask<Object, Object, SearchResult> {
		private int searchType;
		private String keyword;
		private int offset;
		private int limit;
		private SearchListener listener = null;
		/**
		 * Starts at 2, and searchBooks overwrites it on every run that reaches that call.
		 */
		private int lastStatus = 2;

		public SearchTask(SearchListener listener, int type, String keyword,
				int offset, int limit) {
			this.listener = listener;
			this.searchType = type;
			this.keyword = keyword;
			this.offset = offset;
			this.limit = limit;
		}

		protected SearchResult queryInBackground(Object... params) {
			SearchResult result = new SearchResult();
			// Only the first page of a type-0 search checks the bookshelf, and hasMore is true
			// when more than one record comes back.
			if (offset == 0 && searchType == 0) {
				List<BookItem> books = BookshelfManager.getInstance().searchRecords(keyword, 0L, 2L, ReadSettings.isSecretHidden());
				if (books != null && books.size() != 0) {
					result.firstBook = books.get(0);
					result.hasMore = books.size() != 1;
				}
			}
			lastStatus = BookInfoFetcher.searchBooks(searchType, keyword,
					offset, limit, result);
			// A bookshelf match rescues a failed remote search. For example, a status of 3 with a
			// firstBook still reaches onResult, with 3 as the status; with neither success nor a
			// match, the null result leads to onError.
			return (lastStatus == 0 || result.firstBook != null) ? result
					: null;
		}

		protected void publishResult(SearchResult result) {
			if (result == null) {
				listener.onError(lastStatus);
			} else {
				listener.onResult(result.books, result.fromCache, lastStatus,
						result.firstBook, result.hasMore);
			}
		}

		@Override
		protected void onCancelled() {
			listener.onError(7);
		}

		@Override
		protected SearchResult doInBackground(Object... params) {
			return queryInBackground(params);
		}

		@Override
		protected void onPostExecute(SearchResult result) {
			publishResult(result);
		}
	}

	public static class SearchResult {
		public BookItem firstBook = null;
		public boolean hasMore = false;
		public ArrayList<BookMeta> books = new ArrayList<BookMeta>();
		public boolean fromCache = false;
	}

	public static interface SearchListener {
		public void onResult(List<BookMeta> books, boolean isCache,
				int status, BookItem firstBook, boolean hasMore);

		public void onError(int status);
	}

	public static int checkSearchRequest(String keyword, int type, int offset,
			SearchFragment fragment) {
		int ret;
		int time = TimeUtils.getTimeSeconds();
		// A request counts as a repeat when it has the same keyword and type, offset 0, and comes
		// less than 3 seconds after the last accepted one. For example, after a request accepted
		// at time 100, the same request at 102 gives -1, while at 103 it passes because 103-100 is
		// not below 3. A rejected request does not move lastTime, and keyword must be non-null.
		if (keyword.equals(lastKeyword) && type == lastPage
				&& time - lastTime < 3 && offset == 0) {
			ret = -1;
		} else {
			lastTime = time;
			lastKeyword = keyword;
			lastPage = type;
			boolean serachResult = fragment.loadMore(keyword);
			// Returns 0 when the fragment's loadMore reports true, and 7 otherwise.
			ret = serachResult ? 0 : 7;
		}
		return ret;
	}

	public static AsyncTask<Object, Object, SearchResult> startSearch(
			String keyword, SearchListener listener, int type, int offset,
			int limit) {
		int ret;
		int time = TimeUtils.getTimeSeconds();
		if (keyword.equals(lastKeyword) && type == lastPage
				&& time - lastTime < 3 && offset == 0) {
			ret = -1;
			listener.onError(ret);
		} else {
			lastTime = time;
			lastKeyword = keyword;
			lastPage = type;
			// Keeps one search at a time in currentTask, handing the old task to cancelTask before
			// it is replaced.
			DensityUtils.cancelTask(currentTask);
			currentTask = new SearchTask(listener, type, keyword, offset, limit);
			DensityUtils.executeTask(currentTask);
		}

		// After a rejected repeat, this is the earlier task, or null if none was ever started, and
		// the listener has already received onError(-1).
		return currentTask;
	}
}
