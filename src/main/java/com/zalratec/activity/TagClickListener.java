/*
 * Opens the tag book list for a tapped tag, using a ReaderConfig.Item that has only its name set.
 */
package com.zalratec.activity;

import com.zalratec.widget.TagGroup;

import proto.ReaderConfig;

class TagClickListener implements TagGroup.TagView.TagClickCallback {
	final BookIntroPage page;

	TagClickListener(BookIntroPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onTagClick(String text) {
		// Null or empty tag text does nothing.
		if (text == null || text.length() == 0)
			return;


		ReaderConfig.Item tag = ReaderConfig.Item.newBuilder().setName(text).build();
		BookTagsListActivity.start(page, tag);
	}
}
