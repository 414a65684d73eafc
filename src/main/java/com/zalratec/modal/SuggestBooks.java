/*
 * Holds a list of suggested books, each an immutable id, source info, name and cover.
 */
package com.zalratec.modal;

import java.util.ArrayList;

/**
 * Books related to the one on screen (the intro page's grid and the end page's list).
 */
public class SuggestBooks {
	private ArrayList<SuggestBook> books = new ArrayList<SuggestBook>();

	public static class SuggestBook {
		private final String id;
		private final String srcInfo;
		private final String name;
		private final String cover;

		public SuggestBook(String id, String srcInfo, String name, String cover) {
			this.id = id;
			this.srcInfo = srcInfo;
			this.name = name;
			this.cover = cover;
		}

		public String getId() {
			return id;
		}

		public String getSrcInfo() {
			return srcInfo;
		}

		public String getName() {
			return name;
		}

		public String getCover() {
			return cover;
		}
	}

	public int getSize() {
		return books.size();
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0..getSize()-1.
	 */
	public SuggestBook get(int index) {
		return books.get(index);
	}

	public void setBookList(ArrayList<SuggestBook> list) {
		// Null becomes an empty list, so getSize() returns 0. A non-null list is kept as is, not
		// copied, so later changes to it show here.
		books = list == null ? new ArrayList<SuggestBook>() : list;
	}
}
