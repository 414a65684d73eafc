/*
 * Shows the typeAll search tab, listing web results gathered by WebBookLoader, a
 * WebSearch.SourceSearchTask, with an optional header book taken from the local bookshelf. search
 * replaces the loader and cancels the old one without starting the new one, and loadMore starts a
 * search on it. notifyDataChanged first publishes any pending header book and then refreshes the
 * adapter, which reads loader.items directly. startTranscode converts a chosen chapter target
 * through WebTranscoder while the parent shows its loading dialog. onDestroyView cancels the
 * loader and any transcode task.
 */
package com.zalratec.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalratec.control.BookshelfManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.modal.Book;
import com.zalratec.widget.UpdateListView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.extract.PageParser;
import com.utils.extract.WebSearch;
import com.utils.extract.WebTranscoder;

import java.util.List;

public class SearchResultWebListViewFragment extends SearchResultFragment.SearchFragment {
    SearchResultFragment resultFragment;
    AsyncTask transcodeTask;
    private UpdateListView.RefreshListener refreshListener;
    private UpdateListView listView;
    private WebBookLoader loader;
    boolean destroyed = false;

    /**
     * Two search terms are kept. keyword is the term the tab was reset with and is returned by
     * getKeyword. query is the term last passed to startSearch and is used for the bookshelf
     * lookup and the header's "more" link.
     */
    private class WebBookLoader extends WebSearch.SourceSearchTask {
        WebBookLoader(String keyword, Handler handler) {
            // The handler passed in is the parent's SearchHandler, handed over through search.
            super(null, handler);
            this.keyword = keyword;
        }

        public boolean startSearch(String keyword) {
            this.query = keyword;
            return search();
        }

        @Override
        public void fetchBooks() {
            // The bookshelf is looked up only when tabIndex is 0, and only once per loader because
            // of fetched. With two matches, the first becomes currentBook and hasMultipleResults
            // is set to true. With one match it is set to false, and with none it is left
            // unchanged.
            if (tabIndex == 0) {
                if (!fetched) {
                    fetched = true;
                    List<BookshelfManager.BookItem> results = BookshelfManager.getInstance().searchRecords(query, 0L, 2L, ReadSettings.isSecretHidden());
                    if (results != null && results.size() != 0) {
                        currentBook = results.get(0);
                        hasMultipleResults = results.size() != 1;
                    }
                }
            }
        }

        @Override
        public void publishPending() {
            // Moves a found book into headerBook once and then clears currentBook, so hasResults
            // becomes false after publishing.
            if (currentBook != null) {
                headerBook = currentBook;
                currentBook = null;
            }
            super.publishPending();
        }

        public boolean fetched;
        public BookshelfManager.BookItem currentBook;
        public String keyword;
    }

    @Override
    public boolean hasResults() {
        // True only while a bookshelf match is waiting to be published. Web items alone do not
        // count.
        return loader != null && loader.currentBook != null;
    }

    @Override
    public void setResults(List<Book.BookMeta> newBooks, boolean hasMore) {
    }

    @Override
    public void search(String keyword, Handler handler) {
        // The previous loader is cancelled so that it stops its search. The new one is created but
        // not started.
        if (loader != null) {
            loader.cancel();
        }
        loader = new WebBookLoader(keyword, handler);
    }

    @Override
    public String getKeyword() {
        return loader == null ? null : loader.keyword;
    }

    @Override
    public void notifyDataChanged() {
        // Publishing before notify makes getCount include the header row in the same refresh.
        if (loader != null) {
            loader.publishPending();
        }
        if (listView != null) {
            ((BookWebListAdapter) listView.getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public int getPage() {
        // Reads 0 until search has created a loader.
        return loader == null ? 0 : loader.page;
    }

    @Override
    public boolean loadMore(String key) {
        return loader == null ? false : loader.startSearch(key);
    }

    @Override
    public void onDestroyView() {
        if (loader != null) {
            loader.cancel();
        }
        // destroyed is set after both cancels and stays true afterwards.
        if (!DensityUtils.isFinished(transcodeTask)) {
            transcodeTask.cancel(true);
        }

        destroyed = true;
        super.onDestroyView();
    }

    @Override
    public boolean canLoadMore() {
        // With no loader, nothing can be loaded.
        return loader == null ? false : loader.canLoadMore();
    }

    @Override
    public void stopRefresh() {
        listView.onRefreshComplete();
    }

    @Override
    public void setRefreshListener(UpdateListView.RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Position 0 is the header when one is set, and every other position maps to loader.items
     * shifted by one. For example, with a header, position 3 is items[2].
     */
    public class BookWebListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int dataCount = 0;
            if (hasHeaderBook()) {
                dataCount++;
            }

            if (loader != null) {
                dataCount += loader.items.size();
            }
            return dataCount;
        }

        @Override
        public Object getItem(int position) {
            if (position < 0 || position >= getCount()) {
                return null;
            } else if (hasHeaderBook()){
                return position == 0 ? headerBook.meta : loader.items.get(position - 1);
            } else {
                return loader.items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Only two types exist, 1 for the header and 0 for web rows, matching
            // getViewTypeCount.
            return position == 0 && hasHeaderBook() ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        class WebItemHolder {
            TextView titleText;
            TextView descText;
            TextView jumpUrlText;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (position == 0 && hasHeaderBook()) {
                // The header's "more" link searches with loader.query, the term last passed to
                // startSearch.
                return bindHeader(v, parent, headerBook, hasMultipleResults, loader.query);
            }

            WebSearch.WebBookItem item = (WebSearch.WebBookItem) getItem(position);
            WebItemHolder holder;
            if (v == null) {
                v = inflater.inflate(R.layout.listview_item_search_web, parent, false);
                holder = new WebItemHolder();
                v.setTag(holder);

                holder.titleText = (TextView) v.findViewById(R.id.textView_title);
                holder.descText = (TextView) v.findViewById(R.id.textView_desc);
                holder.jumpUrlText = (TextView) v.findViewById(R.id.textView_jumpurl);
            } else {
                holder = (WebItemHolder) v.getTag();
            }

            if (item != null) {
                holder.titleText.setText(item.title);
                holder.descText.setText(item.desc);
                holder.jumpUrlText.setText(item.jumpUrl);

                // Both colour branches are applied because rows are recycled, so a reused row must
                // not keep another item's clicked colours.
                if (item.clicked) {
                    setClickedColor(holder);
                } else {
                    setNoClickedColor(holder);
                }
            }

            return v;
        }

        public void setClickedColor(WebItemHolder holder) {
            holder.titleText.setTextColor(ContextCompat.getColor(activity, R.color.color_774e9c));
            holder.descText.setTextColor(ContextCompat.getColor(activity, R.color.normal_text_color));
        }

        public void setNoClickedColor(WebItemHolder holder) {
            holder.titleText.setTextColor(ContextCompat.getColor(activity, R.color.color_1c1bdb));
            holder.descText.setTextColor(ContextCompat.getColor(activity, R.color.color_333));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // activity and resultFragment are taken here, whereas the list tab takes them in onCreate.
        activity = getActivity();
        resultFragment = (SearchResultFragment) getParentFragment();

        View v = inflater.inflate(R.layout.fragment_search_result_listview, container, false);

        listView = (UpdateListView) v.findViewById(R.id.listView_book);
        BookWebListAdapter adapter = new BookWebListAdapter();
        listView.setAdapter(adapter);
        // The click listener gets the adapter itself.
        listView.setOnItemClickListener(new WebListItemClickListener(this, adapter));

        // Attached only if the parent set a listener before this view was created.
        if (refreshListener != null) {
            listView.setOnRefreshListener(refreshListener);
        }

        return v;
    }

    /**
     * Does nothing without a parent fragment, because the parent's dialog shows progress. A
     * transcode still running is cancelled, so only the latest target's task is tracked in
     * transcodeTask. The parent's dialog shows a fixed waiting message using the default delay of
     * 500.
     */
    void startTranscode(PageParser.ChapterTarget target) {
        if (resultFragment != null) {
            BookConvertCallback task = new BookConvertCallback(this);
            if (!DensityUtils.isFinished(transcodeTask)) {
                transcodeTask.cancel(true);
            }

            resultFragment.showLoadingMessage("正在转码,请耐心等待");
            transcodeTask = WebTranscoder.getInstance().transcode(task, target);
        }
    }
}
