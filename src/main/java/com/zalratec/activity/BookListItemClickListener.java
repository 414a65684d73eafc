/*
 * Handles taps on the search result list by opening BookIntroPage with the item's id and source
 * info. The item may be either a Book.BookMeta or a DBBookMeta.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMeta;

class BookListItemClickListener implements AdapterView.OnItemClickListener {

	final SearchResultListViewFragment fragment;
	
	BookListItemClickListener(SearchResultListViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (null != obj) {

			if (obj instanceof Book.BookMeta) {
				Book.BookMeta info = (Book.BookMeta) obj;
				// Null items, items of other types and items without an id are ignored.
				if (info.getId() != null) {
					BookIntroPage.openBookIntro(fragment.activity, info.getId(), info.getSrcInfo());
				}
			} else if (obj instanceof DBBookMeta) {
				final DBBookMeta dbMeta = (DBBookMeta) obj;
				  if (dbMeta.getId() != null) {
					BookIntroPage.openBookIntro(fragment.activity, dbMeta.getId(), dbMeta.getSrcInfo());
				}
			}
		}
	}
	
}
