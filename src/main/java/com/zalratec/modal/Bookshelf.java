package com.zalratec.modal;

import com.zalratec.control.BookshelfManager.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架：按显示顺序排列的书架条目（在线书籍、本地书籍、网页）
 */
public class Bookshelf {
	private final ArrayList<BookItem> items = new ArrayList<BookItem>();

	/**
	 * A null list empties the shelf, because the items are cleared first.
	 */
	public void parseFrom(ArrayList<BookItem> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * This is the shelf's own list, so changes made through it change the shelf.
	 */
	public List<BookItem> getItems() {
		return items;
	}

	/**
	 * Books whose catalogue was refreshed after they were last read and that have chapters past
	 * the reading position.
	 */
	public int getUpdateNum() {
		int count = 0;
		for (BookItem item : items) {
			// Both conditions must hold; a refreshed book with nothing unread is not counted.
			if (item.record.getUpdateTimestamp() > item.record.getReadTimestamp() && item.getUnreadCount() > 0) {
				count++;
			}
		}
		return count;
	}
}
