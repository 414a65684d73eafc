package com.utils.extract;

import android.os.Handler;

import com.zalratec.utils.StringUtils;
import com.utils.config.WebConfig;
import com.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import proto.ReaderConfig.SearchParam;

/**
 * Whole-web search through the engines of WebConfig (SearchParam url: a template of the keyword
 * and the page number from 1, answering JSON {more, items[{title, desc, url}]}).
 */
public class WebSearch {
	private static final String TAG = WebSearch.class.getName();

	public static final int MSG_EMPTY = 101;
	public static final int MSG_NET_ERROR = 102;
	public static final int MSG_UPDATED = 103;

	public static class WebBookItem extends WebSearchResult.WebBookItem {
	}

	/**
	 * One search, a page per search() call on a background thread. New rows gather in results and
	 * reach items (what views show) through publishPending on the main thread. The handler gets
	 * 103 when rows came, 101 when none, 102 on a network error.
	 */
	public static class SourceSearchTask extends WebSearchResult {
		public String query;
		public int page = 0;
		public final ArrayList<WebSearch.WebBookItem> results = new ArrayList<WebSearch.WebBookItem>();
		public volatile boolean cancelled = false;
		/** Loads page after page by itself, posting 103 for each with rows, and ends with 101 or 102. */
		public boolean autoLoad = false;
		protected volatile boolean finished = false;
		protected volatile boolean running = false;
		protected final Handler handler;

		public SourceSearchTask(String query, Handler handler) {
			this.query = query;
			this.handler = handler;
		}

		/**
		 * Starts loading the next page; false when one is loading or nothing is left.
		 */
		public boolean search() {
			if (cancelled || finished || running || StringUtils.isEmpty(query)) {
				return false;
			}
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					int what = MSG_EMPTY;
					try {
						fetchBooks();
						what = fetchPage();
						while (autoLoad && what == MSG_UPDATED && !cancelled) {
							handler.sendEmptyMessage(what);
							// Each page with rows is posted inside the loop; the last result, 101
							// or 102, is sent after it. A search already marked finished is not
							// fetched again.
							what = finished || !keepLoading() ? MSG_EMPTY : fetchPage();
						}
					} catch (Exception e) {
						Logger.e(TAG, e.getMessage());
					} finally {
						// Cleared before the final message, so the handler may call search() again
						// as soon as it receives it.
						running = false;
					}
					// Nothing reaches the handler after cancel().
					if (!cancelled && handler != null) {
						handler.sendEmptyMessage(what);
					}
				}
			}).start();
			return true;
		}

		/**
		 * Hook run on the background thread before each page.
		 */
		public void fetchBooks() {
		}

		int fetchPage() {
			int added = 0;
			boolean error = false;
			boolean more = false;
			do {
				int next = page + 1;
				boolean answered = false;
				more = false;
				List<SearchParam> engines = WebConfig.getInstance().getSearchParams();
				for (SearchParam engine : engines) {
					String data = PageFetcher.fetch(String.format(Locale.CHINA, engine.getUrl(), StringUtils.encode(query), next));
					if (data == null) {
						error = true;
						continue;
					}
					answered = true;
					try {
						JSONObject json = new JSONObject(data);
						// more is true if any engine says so, so finished is set only when none
						// does.
						more |= json.optBoolean("more");
						JSONArray array = json.optJSONArray("items");
						for (int i = 0; array != null && i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							WebSearch.WebBookItem item = new WebSearch.WebBookItem();
							item.title = o.optString("title");
							item.desc = o.optString("desc");
							item.jumpUrl = o.optString("url");
							// accept also sees rows added earlier in this same page, so a URL
							// given by two engines is kept once.
							if (!StringUtils.isEmpty(item.jumpUrl) && accept(item)) {
								synchronized (results) {
									results.add(item);
								}
								added++;
							}
						}
					} catch (Exception e) {
						error = true;
					}
				}
				// a page no engine answered is asked again next time
				if (!answered) {
					break;
				}
				page = next;
				finished = !more;
			} while (added == 0 && more && !cancelled && keepLoading());
			// Rows win over errors: a page where one engine failed and another gave new rows
			// reports 103.
			return added > 0 ? MSG_UPDATED : (error ? MSG_NET_ERROR : MSG_EMPTY);
		}

		/**
		 * Whether a row is kept; rows already listed (same URL) are not.
		 */
		protected boolean accept(WebSearch.WebBookItem item) {
			synchronized (results) {
				for (WebSearch.WebBookItem old : results) {
					if (item.jumpUrl.equals(old.jumpUrl)) {
						return false;
					}
				}
			}
			return true;
		}

		/**
		 * Whether a page that added nothing is followed by the next one at once.
		 */
		protected boolean keepLoading() {
			return false;
		}

		/**
		 * Copies the gathered rows into items; main thread only.
		 */
		public void publishPending() {
			synchronized (results) {
				items.clear();
				items.addAll(results);
			}
		}

		public boolean canLoadMore() {
			return !cancelled && !finished;
		}

		public boolean isFinished() {
			return finished || cancelled;
		}

		public void cancel() {
			cancelled = true;
		}
	}
}
