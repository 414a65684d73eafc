package com.utils.extract;

import java.util.ArrayList;

/**
 * Published results of a whole-web search, the list the result views show.
 */
public class WebSearchResult {
	/**
	 * Filled by publishPending on the main thread and read by the result views.
	 */
	public final ArrayList<WebBookItem> items = new ArrayList<WebBookItem>();

	public static class WebBookItem extends com.utils.extract.search.WebBookItem {
	}
}
