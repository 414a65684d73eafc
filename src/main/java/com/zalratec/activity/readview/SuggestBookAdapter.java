/*
 * Shows page.suggestBooks in windows of BATCH_SIZE rows starting at start; nextBatch moves the
 * window on by BATCH_SIZE and wraps to 0. Each row shows the book name and loads the cover through
 * the image loader. page.suggestBooks must be non-null whenever the adapter is asked for its
 * count.
 */
package com.zalratec.activity.readview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.modal.SuggestBooks;
import com.zalratec.utils.ImageOptions;
import com.shuqi.cont1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The end page's related books, one batch of BATCH_SIZE at a time; nextBatch turns to the next one
 * (换一批), back to the first after the last.
 */
class SuggestBookAdapter extends BaseAdapter {
    static final int BATCH_SIZE = 4;
    final EndPage page;
    int start = 0;

    SuggestBookAdapter(EndPage page) {
        this.page = page;
    }

    final void nextBatch() {
        start += BATCH_SIZE;
        // With 10 books, start goes 0, 4, 8, then 12 >= 10 wraps it to 0; the batches hold 4, 4
        // and 2 rows.
        if (start >= page.suggestBooks.getSize()) {
            start = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The max with 0 keeps the count non-negative if the list has shrunk below start.
        return Math.max(0, Math.min(BATCH_SIZE, page.suggestBooks.getSize() - start));
    }

    @Override
    public Object getItem(int position) {
        return page.suggestBooks.get(start + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute position in suggestBooks, not the row within the batch.
        return start + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(page.getContext()).inflate(R.layout.listview_item_suggest, parent, false);
        }
        SuggestBooks.SuggestBook book = (SuggestBooks.SuggestBook) getItem(position);
        ((TextView) convertView.findViewById(R.id.text_view_name)).setText(book.getName());
        ImageLoader.getInstance().displayImage(book.getCover(), (ImageView) convertView.findViewById(R.id.img_view_cover), ImageOptions.DEFAULT_OPTIONS);
        return convertView;
    }
}
