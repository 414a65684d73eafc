/*
 * Lists the popup's chapters newest-first by mapping each row position p to chapter count - 1 - p.
 */
package com.zalratec.activity;

class ReversedChapterAdapter extends ChapterBookmarkPopup.ChapterListAdapter {
	final ChapterBookmarkPopup owner;
	ReversedChapterAdapter(ChapterBookmarkPopup parent) {
		// `ChapterListAdapter` is an inner class, so its constructor must be called on an
		// enclosing popup instance.
		parent.super();
		this.owner = parent;
	}
	@Override
	public Object getItem(int position) {
		int count = this.getCount();
		return position < 0 || position >= count ? null : owner.chapters.get(count - 1 - position);
	}
	@Override
	public long getItemId(int position) {
		// Returns the real chapter index, which the base `getView` compares with the read record
		// to highlight the current chapter.
		return this.getCount() - 1 - position;
	}
}
