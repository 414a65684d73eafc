/*
 * Hosts the bookshelf grid, delegating display, search and edit mode to a BookshelfController
 * built when the view is first created. Loads go through BookshelfManager.loadBookshelf with a
 * callback bound to this fragment. onRefreshFinished then hands the shelf to the controller and
 * reports the update count in the pull-to-refresh header. The root view is inflated once and
 * reused across onCreateView calls. setUserVisibleHint and refreshOnVisible share
 * ignoreNextVisibility so that the controller's onShow is not triggered twice for the same
 * appearance.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalratec.control.BookshelfManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.modal.Bookshelf;
import com.zalratec.shelf.BookshelfController;
import com.zalratec.widget.GridView;
import com.zalratec.widget.pull.PullToRefreshBase;
import com.zalratec.widget.pull.PullToRefreshListGridView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;

import java.util.Locale;

public class BookShelfFragment extends Fragment implements BookshelfController.Callback, PullToRefreshBase.OnRefreshListener<GridView> {

    /**
     * onResume reloads whenever this is null or empty.
     */
    Bookshelf bookshelf;
    private Activity hostActivity;
    /**
     * Starts true so the first onResume always loads; requestRefresh sets it again so the next
     * resume reloads.
     */
    private boolean shouldRefresh = true;
    private boolean firstRefresh = true;
    private ViewGroup headerContainer;
    private ViewGroup toolbarContainer;
    private ViewGroup footerContainer;
    /**
     * Applied after the next load that was not started manually has finished, then cleared.
     */
    private String pendingSearchWord = null;
    private LoadingDialog loadingDialog;
    PullToRefreshListGridView pullToRefreshList = null;
    private BookshelfController bookListController = null;
    /**
     * refreshBooks only starts a load while this is null, so it must be cleared after a load ends
     * for later refreshes to run.
     */
    AsyncTask loadTask;

    private boolean ignoreNextVisibility = false;

    /**
     * manual is true from refresh(), which onResume calls, and false from a pull gesture.
     * forceRefresh is true only for the very first call when it is manual; for example, the first
     * onResume gives true and every later call gives false.
     */
    private void refreshBooks(boolean manual) {
        // force the first refresh
        final boolean forceRefresh = firstRefresh && manual;
        firstRefresh = false;
        if (loadTask == null) {
            loadTask = BookshelfManager.getInstance().loadBookshelf(new BookShelfLoadCallback(this, manual, forceRefresh), manual, -1, ReadSettings.isSecretHidden());
            if (manual) {
                // Only manual loads show the loading dialog; a pull load relies on the pull header
                // instead.
                showLoading(hostActivity.getString(R.string.bookshelf_is_refreshing));
            }
        }
    }

    /**
     * Called when a load completes. While the pull header is refreshing it shows the update count,
     * for example count 3 gives "有3本书更新" and 0 gives "没有更新", then posts BookShelfRefreshTask after
     * 1000 ms. Otherwise a manual load posts BookShelfSyncTask after 300 ms.
     */
    final void onRefreshFinished(boolean manual, int count) {
        bookListController.setBookshelf(bookshelf);
        if (pullToRefreshList.isRefreshing()) {
            String displayInfo = "没有更新";
            if (count != 0) {
                displayInfo = String.format(Locale.CHINA, "有%d本书更新", count);
            }
            pullToRefreshList.getLoadingLayoutProxy().setHeaderText(displayInfo);
            pullToRefreshList.getLoadingLayoutProxy().refreshHeader();
            new Handler().postDelayed(new BookShelfRefreshTask(this), 1000L);
        } else if (manual) {
            new Handler().postDelayed(new BookShelfSyncTask(this), 300L);
        }
        // A pending search word is applied only after a load that was not started manually.
        if (!manual && !TextUtils.isEmpty(pendingSearchWord)) {
            filterBooks(pendingSearchWord);
            pendingSearchWord = null;
        }
    }

    /**
     * Hides rather than dismisses, so the dialog can be shown again; onDestroyView dismisses it.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(hostActivity);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void refresh() {
        refreshBooks(true);
    }

    public void refreshList() {
        if (bookListController != null) {
            bookListController.notifyDataChanged();
        }
    }

    public void filterBooks(String searchWord) {
        if (bookListController != null) {
            bookListController.filter(searchWord);
        }
    }

    public void requestRefresh() {
        shouldRefresh = true;
    }

    /**
     * Returns true when the back press was consumed. Search is left first, then edit mode, and
     * only one of them per press.
     */
    public boolean handleBackPress() {
        boolean result = false;
        if (bookListController != null) {
            if (bookListController.isSearching()) {
                bookListController.exitSearch();
                result = true;
            } else if (bookListController.isEditMode()) {
                bookListController.exitEditMode();
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshBooks and showLoading use hostActivity, so they need onCreate to have run first.
        hostActivity = this.getActivity();
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The controller is built with whatever containers setContainers has stored by now. Later
        // changes reach it through setContainers.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_book_shelf, container, false);
            pullToRefreshList = (PullToRefreshListGridView) rootView.findViewById(R.id.grid_view_book_list);
            pullToRefreshList.setOnRefreshListener(this);
            bookListController = new BookshelfController(hostActivity, pullToRefreshList, toolbarContainer, headerContainer, footerContainer);
            bookListController.setCallback(this);
            refreshList();
        } else {
            // A reused root view still belongs to its previous parent, and Android refuses to add
            // a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bookListController != null) {
            bookListController.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * When hosted by MainActivity, pull is turned off and page swiping in its view pager is
     * stopped too.
     */
    @Override
    public void disablePullToRefresh() {
        if (pullToRefreshList != null) {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (hostActivity instanceof MainActivity) {
            ((MainActivity) hostActivity).setViewPagerScrollable(false);
        }
    }

    @Override
    public void enablePullToRefresh() {
        if (pullToRefreshList != null) {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        if (hostActivity instanceof MainActivity) {
            ((MainActivity) hostActivity).setViewPagerScrollable(true);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        refreshBooks(false);
    }

    /**
     * When the fragment becomes visible and the controller has not yet been shown, onShow runs
     * here and the next refreshOnVisible call is skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (rootView != null && bookListController != null && !bookListController.hasBeenShown()) {
                ignoreNextVisibility = true;
                bookListController.onShow();
            } else {
                ignoreNextVisibility = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the skip so the first refreshOnVisible after resuming is not swallowed.
        ignoreNextVisibility = false;
    }

    /**
     * Calls the controller's onShow when visible, unless setUserVisibleHint has just done so.
     */
    public void refreshOnVisible() {
        if (getUserVisibleHint()) {
            if (ignoreNextVisibility) {
                ignoreNextVisibility = false;
            } else if (bookListController != null) {
                bookListController.onShow();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after refresh() has run, so one resume triggers at most one
        // requested refresh.
        if (shouldRefresh || bookshelf == null || bookshelf.isEmpty()) {
            refresh();
            shouldRefresh = false;
        }
        // Pull-to-refresh stays off while the controller is in edit mode.
        if (bookListController == null || !bookListController.isEditMode()) {
            enablePullToRefresh();
        }
    }

    @Override
    public void onStop() {
        // An unfinished load is cancelled with interruption when the fragment stops.
        if(!DensityUtils.isTaskFinished(loadTask)) {
            loadTask.cancel(true);
        }
        super.onStop();
    }

    public void setPendingSearchWord(String searchWord) {
        pendingSearchWord = searchWord;
    }

    /**
     * May be called before or after the view exists; the controller is updated only if it has
     * already been built.
     */
    public void setContainers(ViewGroup toolbar, ViewGroup header, ViewGroup footer) {
        this.toolbarContainer = toolbar;
        this.headerContainer = header;
        this.footerContainer = footer;
        if (bookListController != null) {
            bookListController.setContainers(toolbar, header, footer);
        }
    }
}
