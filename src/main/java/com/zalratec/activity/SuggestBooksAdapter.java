/*
 * Adapts the intro page's suggested books to list rows that show a cover and a title. Every call
 * reads page.suggestBooks, so the adapter follows whatever that field holds when the list asks.
 */
package com.zalratec.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.modal.SuggestBooks;
import com.zalratec.utils.ImageOptions;
import com.shuqi.cont1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

class SuggestBooksAdapter extends BaseAdapter {
	final BookIntroPage page;

	SuggestBooksAdapter(BookIntroPage page) {
		super();
		this.page = page;
	}

	@Override
	public int getCount() {
		// A null suggestion list counts as empty, so no rows are requested.
		return page.suggestBooks == null ? 0 : page.suggestBooks.getSize();
	}

	@Override
	public Object getItem(int position) {
		return page.suggestBooks == null ? null : page.suggestBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row's id is its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated once and then recycled; the ViewHolder kept in the view tag saves
		// repeated findViewById calls.
		if (convertView == null) {
			convertView = page.getLayoutInflater().inflate(R.layout.listview_item_suggest, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.img_view_cover);
			holder.title = (TextView) convertView.findViewById(R.id.text_view_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SuggestBooks.SuggestBook book = (SuggestBooks.SuggestBook) getItem(position);
		holder.title.setText(book.getName());
		// The cover loads through the shared ImageLoader with the default options; a recycled row
		// starts a new load into the same ImageView.
		ImageLoader.getInstance().displayImage(book.getCover(), holder.cover, ImageOptions.DEFAULT_OPTIONS);
		return convertView;
	}

	class ViewHolder {
		ImageView cover;
		TextView title;
	}

}
