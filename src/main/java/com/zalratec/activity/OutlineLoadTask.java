/*
 * Loads search history entries off the UI thread and hands them to SearchOutlineFragment, clearing
 * its historyTask whether the task finishes or is cancelled.
 */
package com.zalratec.activity;

import android.os.AsyncTask;

import com.zalratec.control.SearchHistory;

class OutlineLoadTask extends AsyncTask<Object, Object, Object> {
    final SearchOutlineFragment fragment;

    OutlineLoadTask(SearchOutlineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return SearchHistory.getInstance().getEntries();
    }

    @Override
    protected void onPostExecute(Object respData) {
        // A null result keeps the fragment's previous entries, though visibility is still updated.
        if (respData != null) {
            this.fragment.historyItems = (SearchHistory.OutlineEntry[]) respData;
            this.fragment.historyAdapter.notifyDataSetChanged();
        }
        this.fragment.historyTask = null;
        this.fragment.updateHistoryVisibility();
    }

    @Override
    protected void onCancelled() {
        // Cancellation only redraws the list; it neither sets entries nor updates visibility.
        this.fragment.historyTask = null;
        this.fragment.historyAdapter.notifyDataSetChanged();
    }
}
