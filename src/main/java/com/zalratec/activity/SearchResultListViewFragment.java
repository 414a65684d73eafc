/*
 * Shows one typed search tab as a list made of an optional bookshelf header row, an optional
 * placeholder row filled by AdLoader, and then the books held in BookListState. The parent drives
 * it: search resets the state, getPage supplies the request offset, setResults appends a returned
 * page, and canLoadMore advances to the next page. Every one of these calls goes through
 * ensureState, so they work even before the view exists. BookListAdapter turns a list position
 * into a header, placeholder or book by checking which of the first two rows are present.
 */
package com.zalratec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalratec.modal.Book;
import com.zalratec.utils.ImageOptions;
import com.zalratec.widget.AdLoader;
import com.zalratec.widget.UpdateListView;
import com.shuqi.cont1.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListViewFragment extends SearchResultFragment.SearchFragment {
    /**
     * Taken from getParentFragment in onCreate. setResults checks it for null before reading its
     * visibility.
     */
    private SearchResultFragment resultFragment;
    private UpdateListView listView;

    /**
     * Created lazily by ensureState, and every public accessor calls that first, so it is never
     * read while null.
     */
    private SearchResultListViewFragment.BookListState state;

    private UpdateListView.RefreshListener refreshListener;
    private AdLoader itemHelper;

    /**
     * Becomes true only inside showPlaceholder and is never cleared here. Once shown, the
     * placeholder keeps its slot in every later position calculation.
     */
    private boolean placeholderShown;
    private RelativeLayout placeholderView;

    private boolean isPlaceholderShown() {
        return placeholderShown;
    }

    /**
     * Builds the placeholder row once and reuses it; its tag holds the AdLoader callback passed to
     * every loadNative call. placeholderShown is set to true here when the row is first built.
     */
    private void showPlaceholder() {
        if (placeholderView == null) {
            placeholderShown = true;

            placeholderView = new RelativeLayout(activity);
            placeholderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            placeholderView.setTag(new SearchListViewCallback(this));
        }

        // loadNative runs on every showPlaceholder call, reusing the same row and the callback
        // stored in its tag.
        itemHelper.loadNative(activity, 7, placeholderView, (AdLoader.AdCallback) placeholderView.getTag());
    }

    /**
     * Paging state for one keyword. page is the offset sent with a request, and resultCount caps
     * how many loads advancePage allows.
     */
    private class BookListState {
        public List<Book.BookMeta> books = null;
        public String keyword = null;
        public int page = 0;
        public int resultCount = 0;
        public boolean hasMore = false;

        /**
         * Null or empty results return before hasMore is touched, so an empty page keeps the
         * previous hasMore value. resultCount grows by 10 for each non-empty batch whatever its
         * size, so a batch of 7 books still moves it from 0 to 10.
         */
        void appendBooks(List<Book.BookMeta> results, boolean hasMore) {
            if (results == null || results.isEmpty()) {
                return;
            }

            this.hasMore = hasMore;
            if (books == null) {
                books = new ArrayList<Book.BookMeta>(500);
            }
            books.addAll(results);
            resultCount += 10;
        }

        /**
         * Sets resultCount back to 0. That makes the next advancePage succeed even though hasMore
         * is false.
         */
        void reset(String s) {
            books = null;
            hasMore = false;
            page = 0;
            resultCount = 0;
            keyword = s;
        }

        /**
         * Moves page on by 10 and allows a load only while the server has more and resultCount
         * is under 500. For example, resultCount 490 with hasMore true gives page +10 and true.
         */
        boolean advancePage() {
            // resultCount 0 lets the first advance through without hasMore. For example, right
            // after reset, page moves from 0 to 10 and the method returns true.
            if ((resultCount == 0 || hasMore) && resultCount < 500) {
                page += 10;
                return true;
            }

            return false;
        }
    }

    /**
     * Position layout example: with both a header and a placeholder, position 0 is the header,
     * position 1 is the placeholder and position 2 is books[0]. With only the placeholder,
     * position 1 is books[0].
     */
    public class BookListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int dataCount = 0;
            if (hasHeaderBook()) {
                dataCount++;
            }
            if (isPlaceholderShown()) {
                dataCount++;
            }

            if (state.books != null) {
                dataCount += state.books.size();
            }
            return dataCount;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for out-of-range positions and for the placeholder slot. getView leaves
            // a book row unbound when given null.
            if (position < 0 || position >= getCount()) {
                return null;
            } else if (hasHeaderBook()) {
                if (position == 0) {
                    return headerBook.meta;
                } else if (isPlaceholderShown()) {
                    if (position != 1) {
                        return state.books.get(position - 2);
                    } else {
                        return null;
                    }
                } else {
                    return state.books.get(position - 1);
                }
            } else if (isPlaceholderShown()) {
                if (position != 0) {
                    return state.books.get(position - 1);
                } else {
                    return null;
                }
            } else {
                return state.books.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // 1 is the header, 2 is the placeholder and 0 is a book row. getViewTypeCount must
            // stay at 3 to cover all of them.
            if (position == 0) {
                if (hasHeaderBook()) {
                    return 1;
                } else if (isPlaceholderShown()) {
                    return 2;
                }
            } else if (position == 1 && hasHeaderBook() && isPlaceholderShown()) {
                return 2;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        private class BookItemHolder {
            TextView nameText;
            TextView sourceCountText;
            TextView infoText;
            TextView chapterText;
            ImageView coverImage;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Header and placeholder rows return early. The placeholder is one shared view
            // instance, not a recycled row.
            if (position == 0) {
                if (hasHeaderBook()) {
                    return bindHeader(v, parent, headerBook, hasMultipleResults, state.keyword);
                } else if (isPlaceholderShown()) {
                    return placeholderView;
                }
            } else if (position == 1 && hasHeaderBook() && isPlaceholderShown()) {
                return placeholderView;
            }

            Book.BookMeta meta = (Book.BookMeta) getItem(position);
            BookItemHolder holder;

            if (v == null) {
                v = inflater.inflate(R.layout.listview_item_book, parent, false);
                holder = new BookItemHolder();
                v.setTag(holder);

                holder.nameText = (TextView) v.findViewById(R.id.textView_bookname);
                holder.sourceCountText = (TextView) v.findViewById(R.id.textView_book_scount);
                holder.infoText = (TextView) v.findViewById(R.id.textView_info);
                holder.chapterText = (TextView) v.findViewById(R.id.textView_chapter);
                holder.coverImage = (ImageView) v.findViewById(R.id.imageView_book_cover);
            } else {
                holder = (BookItemHolder) v.getTag();
            }

            if (meta != null) {
                holder.nameText.setText(meta.name);
                // Shows meta.scount followed by a fixed text suffix.
                holder.sourceCountText.setText(new StringBuilder().append(meta.scount).append("个来源").toString());
                holder.infoText.setText(
                        new StringBuilder().append(meta.author).append("/").append(meta.classify).append("/").append(getString(meta.status != 0 ? R.string.book_status_finished : R.string.book_status_not_finished))
                                .toString()
                );
                // Same status rule as the header: a non-zero status uses the count label, zero
                // uses the new-chapter label, both formatted with meta.chn.
                holder.chapterText.setText(getString(meta.status != 0 ? R.string.chapter_list_count_label : R.string.chapter_list_new_label, meta.chn));
                ImageLoader.getInstance().displayImage(meta.cover, holder.coverImage, ImageOptions.DEFAULT);
            }

            return v;
        }
    }

    /**
     * The refresh listener is attached only if setRefreshListener ran before onCreateView. The
     * parent does that right after constructing the tab.
     */
    private void bindListeners() {
        listView.setOnItemClickListener(new BookListItemClickListener(this));
        if (refreshListener != null) {
            listView.setOnRefreshListener(refreshListener);
        }
        // A touch on the list reaches the host activity, which hides the keyboard.
        if (activity instanceof View.OnTouchListener) {
            listView.setOnTouchListener((View.OnTouchListener) activity);
        }
    }

    @Override
    public void setRefreshListener(UpdateListView.RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void stopRefresh() {
        // Needs listView, so this must come after onCreateView. The parent's hideLoading checks
        // getView before calling it.
        listView.onRefreshComplete();
    }

    @Override
    public void setResults(List<Book.BookMeta> results, boolean hasMore) {
        ensureState();
        state.appendBooks(results, hasMore);

        if (state.page == 0) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null && !activity.isFinishing() && !activity.paused
                    && resultFragment != null && resultFragment.getUserVisibleHint()
                    && getUserVisibleHint()) {
                showPlaceholder();
            }
        }
    }

    @Override
    public int getPage() {
        ensureState();
        return state.page;
    }

    @Override
    public String getKeyword() {
        ensureState();
        return state.keyword;
    }

    @Override
    public void search(String keyword, Handler h) {
        // The handler is not stored. This tab's state is just cleared for the new keyword.
        ensureState();
        state.reset(keyword);
    }

    @Override
    public boolean canLoadMore() {
        // Advances page as a side effect. A true result means getPage now returns the next offset.
        ensureState();
        return state.advancePage();
    }

    @Override
    public void notifyDataChanged() {
        // The list wraps the adapter, so the original BookListAdapter is fetched through
        // getWrappedAdapter before it is notified.
        if (listView != null) {
            ((BookListAdapter) listView.getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Always returns true. Callers use it only for its side effect.
     */
    private boolean ensureState() {
        if (state == null) {
            state = new SearchResultListViewFragment.BookListState();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        resultFragment = (SearchResultFragment) getParentFragment();
        // Each tab gets its own AdLoader, used only by showPlaceholder.
        itemHelper = new AdLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Makes sure state exists before the adapter's getCount reads state.books.
        ensureState();

        View v = inflater.inflate(R.layout.fragment_search_result_listview, container, false);

        listView = (UpdateListView) v.findViewById(R.id.listView_book);
        BookListAdapter adapter = new BookListAdapter();
        listView.setAdapter(adapter);
        bindListeners();

        return v;
    }

    @Override
    public boolean hasResults() {
        // Always false, so the parent's error and empty-result messages never refresh this tab.
        return false;
    }

    @Override
    public boolean loadMore(String keyword) {
        // Always false. More pages for this tab come from the parent's doSearch, not from here.
        return false;
    }
}
