package com.utils.extract.search;

import android.os.Handler;

import com.zalratec.utils.StringUtils;
import com.utils.DensityUtils;
import com.utils.extract.PageParser;
import com.utils.extract.WebSearch;

import java.util.ArrayList;

/**
 * Whole-web search for other sources of one book (the change-source list): keeps the pages whose
 * title names the book and gives each its source, the catalogue URL. Sources already in use
 * (sources) are left out. With autoLoad, a page without a match moves on to the next one.
 */
public class SourceSearchTask extends WebSearch.SourceSearchTask {
	public final String bookName;
	public final ArrayList<String> sources = new ArrayList<String>();
	private final String nameKey;

	public SourceSearchTask(String bookName, Handler handler) {
		super(bookName, handler);
		this.bookName = bookName;
		// Normalized once here; a null name gives an empty key.
		this.nameKey = bookName == null ? "" : PageParser.normalizeKey(bookName);
	}

	@Override
	protected boolean accept(WebSearch.WebBookItem item) {
		if (StringUtils.isEmpty(item.title) || !PageParser.titleMatches(nameKey, bookName, item.title)) {
			return false;
		}
		String sourceId = item.jumpUrl;
		// A chapter link is reduced to its catalogue URL, so two chapters of one site count as one
		// source.
		PageParser.ChapterTarget target = PageParser.matchChapterTarget(DensityUtils.getHost(item.jumpUrl), item.jumpUrl, false);
		if (target != null) {
			sourceId = target.url;
		}
		if (sources.contains(sourceId)) {
			return false;
		}
		synchronized (results) {
			for (WebSearch.WebBookItem old : results) {
				// Every row in results passed this method, so old.source is set.
				if (sourceId.equals(old.source.sourceId)) {
					return false;
				}
			}
		}
		item.source = new com.utils.extract.search.WebBookItem.Source(sourceId);
		return true;
	}

	@Override
	protected boolean keepLoading() {
		// With autoLoad, empty pages are skipped through until page 10.
		return autoLoad && page < 10;
	}

	public void syncResults() {
		publishPending();
	}

	public boolean hasMore() {
		return canLoadMore();
	}

	public boolean loadNext() {
		return search();
	}
}
