/*
 * Receives the result of a tag book-list load and updates the owning activity's list, paging and
 * error state. On success it appends the books, asks the ad manager for an ad for that batch,
 * hides the load-more footer and moves the page offset forward by 20. On failure it shows the full
 * error view when no rows are left, or a short toast for error codes 1 and 2.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.Toast;

import com.zalratec.control.BookListCache;
import com.zalratec.modal.Book;
import com.shuqi.cont1.R;

import java.util.List;

/**
 * 标签书籍列表加载的回调。
 *
 */
class BookTagsListCallback implements BookListCache.BookListListener {
    final BookTagsListActivity activity;

    BookTagsListCallback(BookTagsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBooksLoaded(List<Book.BookMeta> books, boolean hasMoreFlag) {
        activity.hideLoading();

        activity.refreshing = hasMoreFlag;
        // resetPage marks a new query, so the old rows, the adapter binding and the ad state are
        // thrown away before the first batch is added.
        if (activity.resetPage) {
            activity.bookData.clear();
            activity.bookListView.setAdapter(activity.bookDataAdapter);
            activity.adManager.reset();
        }

        activity.bookData.addAll(books);
        // page is still the offset of the batch just added, because it only grows at the end of
        // this method. With batches of 20, offset 0 asks for ad slot 1 and offset 40 asks for slot
        // 3.
        activity.adManager.requestAd(activity, activity.page / 20 + 1, activity.bookDataAdapter);
        activity.bookDataAdapter.notifyDataSetChanged();
        if (activity.errorLoadingView.isShown())
            activity.errorLoadingView.hideError();

        activity.bookListView.getMoreView().setVisibility(View.GONE);
        activity.resetPage = false;
        // The offset moves forward only on success, so a failed load retries the same batch.
        activity.page += 20;
    }

    @Override
    public void onError(int error) {
        activity.hideLoading();

        activity.bookListView.getMoreView().setVisibility(View.GONE);
        // New filters with no books take the old filters' rows away.
        if (activity.resetPage && error == 6) {
            activity.bookData.clear();
            activity.bookDataAdapter.notifyDataSetChanged();
        }
        // With no rows to keep, the full error view replaces the list. Otherwise the rows stay,
        // codes 1 and 2 show a network or server toast, and any other code shows nothing.
        if (activity.bookData.size() == 0) {
            activity.errorLoadingView.showError();
        } else {
            switch (error) {
                case 1:
                    Toast.makeText(activity, activity.getString(R.string.err_net), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity, activity.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
