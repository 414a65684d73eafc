/*
 * Opens the intro page of the tapped suggested book, passing the book's id and source info.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalratec.modal.SuggestBooks;

class SuggestItemClickListener2 implements android.widget.AdapterView.OnItemClickListener {
	final BookIntroPage page;

	SuggestItemClickListener2(BookIntroPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores the tap when there are no suggestions or the position is past the end of the
		// list.
		if (page.suggestBooks == null || position >= page.suggestBooks.getSize()) {
			return;
		}
		SuggestBooks.SuggestBook book = page.suggestBooks.get(position);

		BookIntroPage.openBookIntro(page, book.getId(), book.getSrcInfo());
	}
}
