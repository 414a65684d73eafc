/*
 * Maps the list's pull gestures to page turns: pulling up posts the next-page task and pulling
 * down posts the previous-page task.
 */
package com.zalratec.view;

import android.widget.ListView;

import com.zalratec.widget.pull.PullToRefreshBase;

class ListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final VerticalReaderView view;

    ListRefreshListener(VerticalReaderView view) {
        this.view = view;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The 100 ms delay runs the turn after the current callback returns instead of inside the
        // refresh handling.
        view.postDelayed(view.nextPageTask, 100);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        view.postDelayed(view.prevPageTask, 100);
    }
}
