/*
 * Shows bookshelf records matching the "query" intent extra, fetched one page at a time from
 * BookshelfManager.searchRecords. offset, pageSize and reachedEnd track paging: onResume loads the
 * first page only while nothing has loaded, and each pull-to-refresh from UpdateListView appends
 * the next page to results. ResultAdapter draws rows straight from results, and a status view at
 * the top is sized to the system window top inset.
 */
package com.zalratec.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.control.BookshelfManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.utils.ImageOptions;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.zalratec.widget.UpdateListView;
import com.shuqi.cont1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookshelfSearchResultActivity extends BaseActivity implements FitSystemWindowsLinearLayout.FitSystemWindowsListener,
        UpdateListView.RefreshListener {

    @AutoFind(id = R.id.view_status)
    private View statusView;
    @AutoFind(id = R.id.listview)
    private UpdateListView listView;

    private BaseAdapter adapter;
    private List<BookshelfManager.BookItem> results = new ArrayList<>();
    private String query;

    /**
     * Advances by pageSize for each non-null page; reachedEnd is read only in onResume.
     */
    private int offset = 0;
    private int pageSize = 10;
    private boolean reachedEnd = false;

    private void loadBooks() {
        if (!TextUtils.isEmpty(query)) {
            // Passes the current ReadSettings.isSecretHidden value on every page request.
            List<BookshelfManager.BookItem> books = BookshelfManager.getInstance().searchRecords(query, offset, pageSize,
                    ReadSettings.isSecretHidden());
            // Example with pageSize 10: 7 books set reachedEnd, get appended and move offset to
            // 10; a null result sets reachedEnd and leaves results and offset unchanged.
            if (books == null || books.size() < pageSize) {
                reachedEnd = true;
            }
            if (books != null) {
                results.addAll(books);
                offset += pageSize;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        setContentLayout(R.layout.activity_bookshelf_search, false);
        ((FitSystemWindowsLinearLayout) findViewById(R.id.main_layout)).setFitsListener(this);

        // A missing or empty query shows the empty-list message, and loadBooks then does nothing.
        query = getIntent().getStringExtra("query");

        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new BookshelfSearchItemClickListener(this));

        if (TextUtils.isEmpty(query)) {
            showMessage(R.string.empty_book_list);
        }

    }

    @Override
    public void onRefresh() {
        // Each refresh appends the next page, then ends the refresh indicator.
        loadBooks();
        listView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing is loaded yet and the end has not been reached, so later resumes
        // don't reload or duplicate results.
        if (!reachedEnd && (results == null || results.size() == 0)) {
            loadBooks();
        }
    }

    @Override
    public boolean onFitSystemWindows(Rect insets) {
        if (statusView !=  null) {
            ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            if (lp != null) {
                // Sizes the status placeholder to the top inset so content starts below the status
                // bar.
                lp.height = insets.top;
                statusView.setLayoutParams(lp);
            }
        }
        return true;
    }

    class ResultAdapter extends BaseAdapter {
        final BookshelfSearchResultActivity activity = BookshelfSearchResultActivity.this;

        @Override
        public Object getItem(int position) {
            return getResultAt(position);
        }

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        public BookshelfManager.BookItem getResultAt(int position) {
            BookshelfManager.BookItem item = null;

            // Positions outside results return null instead of throwing.
            if (position >= 0 && position < getCount()) {
                item = results.get(position);
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BookshelfManager.BookItem recommend = getResultAt(position);

            if (recommend == null) {
                convertView = null;
            } else {
                ResultViewHolder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.listview_item_bookshelf_search_view,
                            parent, false);

                    holder = new ResultViewHolder();
                    holder.actionView = convertView.findViewById(R.id.layout_btn);
                    holder.nameView = (TextView)convertView.findViewById(R.id.textView_bookname);
                    holder.infoView = (TextView) convertView.findViewById(R.id.textView_info);
                    holder.chapterView = (TextView)convertView.findViewById(R.id.textView_chapter);
                    holder.coverView = (ImageView)convertView.findViewById(R.id.imageView_book_cover);
                    convertView.setTag(holder);
                } else {
                    holder = (ResultViewHolder)convertView.getTag();
                }

                // A new listener is made on each bind so a recycled row acts on the book it now
                // shows.
                holder.actionView.setOnClickListener(new BookshelfResultClickListener(this, recommend));

                if (recommend.meta != null) {
                    holder.nameView.setText(recommend.meta.getName());
                    holder.infoView.setText(new StringBuilder().append(recommend.meta.getAuthor())
                            .append("/").append(recommend.meta.getClassify()).toString());

                    StringBuilder builder = new StringBuilder();
                    // A non-zero status picks the finished label and chapter_list_count_label,
                    // zero picks the not-finished label and chapter_list_new_label; both formats
                    // take getSiteChn.
                    builder.append(recommend.meta.getStatus()
                            != 0 ? getString(R.string.book_status_finished) : getString(R.string.book_status_not_finished));
                    builder.append(" ").append(
                            getString(recommend.meta.getStatus() != 0 ? R.string.chapter_list_count_label : R.string.chapter_list_new_label,
                                    recommend.meta.getSiteChn()));
                    holder.chapterView.setText(builder.toString());
                    // Loads the cover through Universal Image Loader with the bookCover display
                    // options.
                    ImageLoader.getInstance().displayImage(recommend.meta.getCover(), holder.coverView, ImageOptions.bookCover);
                }
            }
            return convertView;
        }

        private class ResultViewHolder {
            View actionView;
            TextView nameView;
            TextView infoView;
            TextView chapterView;
            ImageView coverView;
        }
    }
}
