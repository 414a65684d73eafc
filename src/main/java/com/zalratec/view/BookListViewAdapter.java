/*
 * Feeds a list view from a list that mixes book entries and ready-made views used as ad slots.
 * Views are returned as they are and counted as a second view type; book entries are inflated once
 * per recycled row and filled through a ViewHolder with name, chapter count, cover, an
 * author/category/status line and description. Ad views are inserted with addADViewToPosition and
 * removed with removeADView.
 */
package com.zalratec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.modal.Book;
import com.zalratec.utils.ImageOptions;
import com.zalratec.widget.AdSlot;
import com.shuqi.cont1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookListViewAdapter extends BaseAdapter implements AdSlot.AdCallback{

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds Book.BookMeta items and View items; getView casts any non-View item to BookMeta.
     */
    private List<Object> mDataList;

    private AdSlot adProvider;

    public BookListViewAdapter(Context context, List<Object> dataList, AdSlot adProvider) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDataList = dataList;
        this.adProvider = adProvider;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an inserted view, 0 a book row, matching the two types in getViewTypeCount
        // so recycled rows are never mixed.
        return mDataList.get(position) instanceof View ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof View) {
            // Inserted views are returned unchanged and never get a ViewHolder.
            return (View) item;
        }
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.listview_item_book_list, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.image_view_book_cover);
            holder.bookName = (TextView) view.findViewById(R.id.text_view_book_name);
            holder.author = (TextView) view.findViewById(R.id.text_view_book_author);
            holder.description = (TextView) view.findViewById(R.id.text_view_book_description);
            holder.chapterCount = (TextView) view.findViewById(R.id.text_view_book_chn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Book.BookMeta meta = (Book.BookMeta) item;
        holder.bookName.setText(meta.name);
        holder.chapterCount.setText(String.valueOf(meta.chn) + '章');
        ImageLoader.getInstance().displayImage(meta.cover, holder.cover, ImageOptions.DEFAULT_OPTIONS);
        // A status of 0 shows the not-finished text; any other value shows finished.
        String status = meta.status == 0 ? mContext.getString(R.string.book_status_not_finished) : mContext.getString(R.string.book_status_finished);
        // Joins author, category and status with slashes.
        String author = String.format("%s/%s/%s", meta.author, meta.classify, status);
        holder.author.setText(author);
        holder.description.setText(meta.description.trim());
        return view;
    }

    public int getDataCount() {
        return mDataList.size();
    }

    public void clearADView() {

    }

    /**
     * Inserts only for an index inside the current list and a non-null view, and does not refresh
     * the list; callers call notifyUpdate.
     */
    public void addADViewToPosition(int index, View v) {
        if (index >= 0 && index < mDataList.size() && v != null) {
            mDataList.add(index, v);
        }
    }

    /**
     * Removes by index and refreshes at once; an out-of-range index throws from the list.
     */
    public void removeADView(int index, View convertView) {
        mDataList.remove(index);
        notifyDataSetChanged();
    }

    public void notifyUpdate() {
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView cover;
        TextView bookName;
        TextView author;
        TextView description;
        TextView chapterCount;
    }
}
