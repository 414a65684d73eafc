package com.utils.extract.search;

/**
 * One whole-web search result: page title, description, page URL and, for book pages, the source
 * (catalogue URL) it stands for. clicked marks rows the user has opened.
 */
public class WebBookItem {
	public String title;
	public String desc;
	public String jumpUrl;
	public boolean clicked = false;
	/**
	 * Null for plain search rows. The change-source search sets it on every row it keeps.
	 */
	public Source source;

	public static class Source {
		public String sourceId;

		public Source(String sourceId) {
			this.sourceId = sourceId;
		}
	}
}
