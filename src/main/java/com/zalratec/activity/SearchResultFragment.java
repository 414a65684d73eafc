/*
 * Shows search results as a pager of tabs, with one tab fragment per entry of
 * SearchActivity.searchTypeLabels: a SearchResultWebListViewFragment at typeAll and a
 * SearchResultListViewFragment everywhere else. queryTab records the keyword in SearchHistory,
 * resets the current tab through search(keyword, handler) and then calls doSearch, which starts
 * the request for that tab's type. Loading ends in hideLoading, and the tab is refreshed through
 * notifyCurrentPage, whether the end is reported by a handler message or by a pull-to-load that
 * cannot go further. The fields tabs, currentIndex and currentKeyword are shared by all of these
 * paths. Because tabs is built in onCreateView, the handler, onViewCreated and queryTab all assume
 * that the view has already been created.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.control.BookshelfManager;
import com.zalratec.control.SearchController;
import com.zalratec.control.SearchHistory;
import com.zalratec.modal.Book;
import com.zalratec.utils.ImageOptions;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.TabIndicator;
import com.zalratec.widget.UpdateListView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.LogUtils;
import com.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every tab gets this fragment as its refresh listener, so a pull-to-load on any list arrives in
 * onRefresh.
 */
public class SearchResultFragment extends Fragment implements UpdateListView.RefreshListener {
    private static final String LOG_TAG = SearchResultFragment.class.getName();

    /**
     * Reaches the fragment only through a WeakReference, so a pending message does not keep a
     * destroyed fragment alive. Messages are dropped when the fragment is gone or not added,
     * because toasts and getString need an attached fragment.
     */
    private static class SearchHandler extends Handler {
        WeakReference<SearchResultFragment> owner;

        SearchHandler(SearchResultFragment fragment) {
            owner = new WeakReference<SearchResultFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchResultFragment fragment = owner.get();
            if (fragment != null && fragment.isAdded()) {
                switch (msg.what) {
                    // Case 103 is the only case that refreshes the tab without first checking
                    // hasResults.
                    case 103:
                        fragment.hideLoading();
                        fragment.notifyCurrentPage();
                        break;

                    // Cases 101 and 102 refresh only when the tab reports hasResults.
                    // SearchResultListViewFragment.hasResults always returns false, so list tabs
                    // are never refreshed by these two cases.
                    case 101:
                        fragment.hideLoading();
                        Toast.makeText(fragment.hostActivity, fragment.getString(R.string.empty_book_list), Toast.LENGTH_SHORT).show();
                        if (fragment.tabs[fragment.currentIndex].hasResults()) {
                            fragment.notifyCurrentPage();
                        }
                        break;

                    case 102:
                        fragment.hideLoading();
                        Toast.makeText(fragment.hostActivity, fragment.getString(R.string.err_net), Toast.LENGTH_SHORT).show();
                        if (fragment.tabs[fragment.currentIndex].hasResults()) {
                            fragment.notifyCurrentPage();
                        }
                        break;
                }
            }
        }
    }

    private LoadingDialog loadingDialog;

    TabIndicator tabIndicator;
    FragmentActivity hostActivity;

    private ViewPager viewPager;
    /**
     * Set only when a query goes ahead, in the same units as TimeUtils.now(). queryTab compares it
     * against 3.
     */
    private int lastQueryTime = 0;
    /**
     * Indexed by search type, and that index is also the ViewPager page and the TabIndicator
     * position.
     */
    SearchFragment tabs[];
    /**
     * Holds the keyword after StringUtils.normalize. It starts empty and is reused when tabs
     * change and on pull-to-load.
     */
    private String currentKeyword = "";
    private int currentIndex = 0;
    /**
     * Created with the fragment and passed to each tab in search, so that tab work can post back
     * to SearchHandler.
     */
    private Handler handler = new SearchHandler(this);
    /**
     * The running search for non-typeAll tabs. It is cancelled before a new one starts and in
     * onDestroyView, so at most one is tracked at a time.
     */
    private AsyncTask queryTask;

    /**
     * For the web tab this also moves a found bookshelf book into headerBook before the list is
     * refreshed.
     */
    final void notifyCurrentPage() {
        tabs[currentIndex].notifyDataChanged();
    }

    /**
     * An empty keyword shows a toast and returns before any dialog appears. typeAll goes through
     * SearchController.checkSearchRequest with the tab itself. A status of -1 shows a fixed
     * repeat-request toast, 0 shows the loading dialog with delay 580, and any other status does
     * nothing here. Other types start an AsyncTask that asks for the tab's current page with 10 as
     * the last argument.
     */
    private void doSearch(String keyword, int type) {
        if (StringUtils.isEmpty(keyword)) {
            Toast.makeText(hostActivity, getString(R.string.err_input_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        if (type == SearchActivity.typeAll) {
            int status = SearchController.checkSearchRequest(keyword, type, tabs[type].getPage(), tabs[type]);
            if (status == -1) {
                Toast.makeText(hostActivity, "请不要重复请求", Toast.LENGTH_SHORT).show();
            } else if (status == 0) {
                showLoadingDialog(null, 580);
            }
        } else {
            SearchResultCallback callback = new SearchResultCallback(this, type);
            // An unfinished earlier query is cancelled with interruption before the new one
            // starts, so an older callback is not left running next to the new one.
            if (!DensityUtils.isFinished(queryTask)) {
                queryTask.cancel(true);
            }

            showLoading();
            queryTask = SearchController.startSearch(keyword, callback, type, tabs[type].getPage(), 10);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void showLoading() {
        showLoadingDialog(null, 500);
    }

    public void showLoadingMessage(String message) {
        showLoadingDialog(message, 500);
    }

    /**
     * Creates the dialog on first use. Each call overwrites the message and delay before show, so
     * the most recent caller's values are the ones used.
     */
    public void showLoadingDialog(String message, int delay) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(hostActivity);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setDelay(delay);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
        // every load ends here, so the tab's "more" footer ends too
        if (tabs[currentIndex].getView() != null) {
            tabs[currentIndex].stopRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here rather than on attach. Toasts and LoadingDialog use it, so they depend on
        // onCreateView having run.
        hostActivity = getActivity();
        // New tab instances are created on every onCreateView, sized and ordered by
        // searchTypeLabels so that index equals search type.
        tabs = new SearchFragment[SearchActivity.searchTypeLabels.length];
        for (int i = 0; i < SearchActivity.searchTypeLabels.length; i++) {
            if (i == SearchActivity.typeAll) {
                tabs[i] = new SearchResultWebListViewFragment();
                // Only the typeAll tab is given tabIndex. List tabs keep -1. The web tab looks up
                // the bookshelf only when its tabIndex is 0.
                tabs[i].tabIndex = i;
            } else {
                tabs[i] = new SearchResultListViewFragment();
            }
            // The listener is stored before the tab builds its view, so the tab can attach it to
            // its list in onCreateView.
            tabs[i].setRefreshListener(this);
        }

        // Replaces any dialog from a previous view with one tied to the current activity.
        loadingDialog = new LoadingDialog(hostActivity);

        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onDestroyView() {
        // The query is cancelled and the dialog dismissed before the view goes away, so neither
        // outlives it.
        if (!DensityUtils.isFinished(queryTask)) {
            queryTask.cancel(true);
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // canLoadMore is not a pure check: on list tabs it advances the page by 10, so the
        // doSearch that follows reads the new page through getPage. When it returns false, only
        // the pull footer is closed.
        if (tabs[currentIndex].canLoadMore()) {
            doSearch(currentKeyword, currentIndex);
        } else {
            tabs[currentIndex].stopRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Titles are built in the same order as tabs, so the indicator position matches the tabs
        // index.
        ArrayList<TabIndicator.TabItem> list = new ArrayList<TabIndicator.TabItem>();
        for (int i = 0; i < SearchActivity.searchTypeLabels.length; i++) {
            list.add(new TabIndicator.TabItem(SearchActivity.searchTypeLabels[i]));
        }
        tabIndicator = (TabIndicator) view.findViewById(R.id.tabindicator);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(list);
        // Tabs live in the child fragment manager, which is why they reach this fragment through
        // getParentFragment.
        viewPager.setAdapter(new SearchPagerAdapter(this, getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new SearchPageChangeListener(this));
        // Restores the page for currentIndex, which is 0 until a tab change.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Runs only when the index actually changes. If the new tab already holds results for
     * currentKeyword it is just refreshed, otherwise it is queried. For example, after searching
     * "x" on tab 0, switching to a list tab whose getKeyword is still null runs queryTab("x")
     * there.
     */
    void onTabChanged(int newIndex) {
        if (newIndex != currentIndex) {
            setCurrentTab(newIndex);

            if (tabs[currentIndex].getKeyword() != null
                    && tabs[currentIndex].getKeyword().equals(currentKeyword)) {
                notifyCurrentPage();
            } else {
                queryTab(currentKeyword);
            }
        }
    }

    public void setCurrentTab(int index) {
        // Out-of-range or unchanged indexes are ignored. onTabChanged calls this before
        // currentIndex moves, so this guard does not block a real change.
        if (index < 0 || index >= tabs.length || index == currentIndex) {
            return;
        }

        currentIndex = index;
        viewPager.setCurrentItem(currentIndex);
    }

    public void queryTab(String keyword) {
        // The normalized form goes to history and doSearch, but the raw keyword is what the tab
        // stores and what the repeat check compares against.
        currentKeyword = StringUtils.normalize(keyword);

        int now = TimeUtils.now();

        // the same keyword entered again shortly after the last query is rejected
        if (tabs[currentIndex].getKeyword() != null
                && tabs[currentIndex].getKeyword().equals(keyword)
                && TimeUtils.now() - lastQueryTime < 3) {
            LogUtils.Logger.log(LOG_TAG, "repeated query!");
            Toast.makeText(hostActivity, getString(R.string.err_repeat_ops), Toast.LENGTH_SHORT).show();
        } else {
            // History is recorded only for queries that pass the repeat check. lastQueryTime is
            // updated only on this path, so rejected repeats do not extend the window.
            SearchHistory.getInstance().addEntry(currentKeyword, currentIndex, true);
            lastQueryTime = now;

            // The order matters. search resets the tab (a list tab drops its books and returns to
            // page 0), notifyDataChanged clears the old rows on screen, and only then does
            // doSearch read getPage, which for a list tab is 0 after the reset.
            tabs[currentIndex].search(keyword, handler);
            tabs[currentIndex].notifyDataChanged();
            doSearch(currentKeyword, currentIndex);
        }
    }

    /**
     * Common base for every tab. Subclasses fill activity and inflater during creation, and
     * bindHeader needs inflater, so it may only run after the subclass's onCreateView. headerBook
     * and hasMultipleResults are written by the web tab's loader.
     */
    public abstract static class SearchFragment extends Fragment {
        protected Activity activity;
        protected LayoutInflater inflater;
        protected int tabIndex = -1;
        public BookshelfManager.BookItem headerBook = null;
        public boolean hasMultipleResults = false;

        public abstract void setResults(List<Book.BookMeta> books, boolean reset);
        public abstract int getPage();
        public abstract String getKeyword();
        public abstract void search(String keyword, Handler h);
        public abstract boolean loadMore(String keyword);
        public abstract void setRefreshListener(UpdateListView.RefreshListener listener);
        public abstract boolean hasResults();

        public abstract void notifyDataChanged();
        public abstract boolean canLoadMore();
        public abstract void stopRefresh();

        /**
         * Caches the header's child views in the row's tag, so a recycled header row skips
         * findViewById.
         */
        private class HeadViewHolder {
            View layoutButton;

            TextView nameText;

            TextView infoText;
            TextView chapterText;

            ImageView coverImage;

            View moreView;
            View moreDivider;
        }

        /**
         * A non-null v is assumed to be a header row made here, because its tag is cast to
         * HeadViewHolder. Adapters ensure this by giving the header its own view type. Click
         * listeners are rebound on every call, since a reused row may show a different book.
         */
        protected View bindHeader(View v, ViewGroup parent, BookshelfManager.BookItem book, boolean hasMultipleResults, String keyword) {
            if (v == null) {
                v = inflater.inflate(R.layout.listview_item_search_head_view, parent, false);
                HeadViewHolder holder = new HeadViewHolder();
                v.setTag(holder);

                holder.layoutButton = v.findViewById(R.id.layout_btn);

                holder.nameText = (TextView) v.findViewById(R.id.textView_bookname);
                holder.infoText = (TextView) v.findViewById(R.id.textView_info);
                holder.chapterText = (TextView) v.findViewById(R.id.textView_chapter);
                holder.coverImage = (ImageView) v.findViewById(R.id.imageView_book_cover);
                holder.moreView = v.findViewById(R.id.tv_more);
                holder.moreDivider = v.findViewById(R.id.view_more_divider);
            }

            HeadViewHolder holder = (HeadViewHolder) v.getTag();
            holder.layoutButton.setOnClickListener(new BookOpenClickListener(this, book));

            // The "more" link and its divider appear only when the bookshelf lookup found more
            // than one match. Clicking it searches with the given keyword.
            if (hasMultipleResults) {
                holder.moreView.setVisibility(View.VISIBLE);
                holder.moreDivider.setVisibility(View.VISIBLE);
                holder.moreView.setOnClickListener(new SearchQueryClickListener(this, book, keyword));
            } else {
                holder.moreView.setVisibility(View.GONE);
                holder.moreDivider.setVisibility(View.GONE);
            }

            // When book.meta is null the text and cover are left as they are, so a reused row
            // keeps its previous content.
            if (book.meta != null) {
                holder.nameText.setText(book.meta.getName());
                holder.infoText.setText(
                        new StringBuilder().append(book.meta.getAuthor()).append("/").append(book.meta.getClassify()).toString()
                );

                StringBuilder sb = new StringBuilder();
                // A non-zero status selects the finished text and the count label, and zero
                // selects the not-finished text and the new-chapter label. Both labels are
                // formatted with getSiteChn.
                sb.append(book.meta.getStatus() != 0 ? getString(R.string.book_status_finished) : getString(R.string.book_status_not_finished))
                        .append(" ").append(getString(
                                book.meta.getStatus() != 0 ? R.string.chapter_list_count_label : R.string.chapter_list_new_label,
                                book.meta.getSiteChn()));
                holder.chapterText.setText(sb.toString());
                ImageLoader.getInstance().displayImage(book.meta.getCover(), holder.coverImage, ImageOptions.DEFAULT);
            }

            return v;
        }

        /**
         * Adapters use this to shift every data position down by one when a header row is present.
         */
        protected boolean hasHeaderBook() {
            return headerBook != null;
        }
    }

}
