/*
 * Handles taps on the web search result list. A WebBookItem is marked and recoloured when its row
 * holder is present, and its jumpUrl is sent to transcoding. A DBBookMeta with an id opens
 * BookIntroPage instead.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalratec.modal.DBBookMeta;
import com.utils.DensityUtils;
import com.utils.extract.PageParser;
import com.utils.extract.WebSearchResult.WebBookItem;

class WebListItemClickListener  implements AdapterView.OnItemClickListener {
	
	final SearchResultWebListViewFragment fragment;
	
	private final SearchResultWebListViewFragment.BookWebListAdapter adapter;
	
	WebListItemClickListener(SearchResultWebListViewFragment fragment, SearchResultWebListViewFragment.BookWebListAdapter adapter) {
		this.fragment = fragment;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (null != obj) {
			if (obj instanceof WebBookItem) {
				WebBookItem info = (WebBookItem) obj;
				// The clicked flag is set only when the row tag is a WebItemHolder, since
				// setClickedColor needs that holder.
				if (view.getTag() != null && view.getTag() instanceof SearchResultWebListViewFragment.BookWebListAdapter.WebItemHolder) {
					info.clicked = true;
					adapter.setClickedColor((SearchResultWebListViewFragment.BookWebListAdapter.WebItemHolder) view.getTag());
				}
				if (info.jumpUrl != null) {
					// PageParser tries to match a chapter target from the URL's host and the URL
					// itself. When nothing matches, a target holding only the URL is built so
					// transcoding still starts.
					PageParser.ChapterTarget target = PageParser.matchChapterTarget(DensityUtils.getHost(info.jumpUrl), info.jumpUrl, true);
					fragment.startTranscode(target != null ? target : new PageParser.ChapterTarget(null, info.jumpUrl, null, null));
				}
			} else if (obj instanceof DBBookMeta) {
				final DBBookMeta dbMeta = (DBBookMeta) obj;
				 // Entries without an id are ignored.
				 if (dbMeta.getId() != null) {
					BookIntroPage.openBookIntro(fragment.activity, dbMeta.getId(), dbMeta.getSrcInfo());
				}
			}
		}
	}
	
}
