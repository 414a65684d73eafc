/*
 * Posted after a pull-down: ends the list's refreshing state, then moves the reader to the
 * previous page.
 */
package com.zalratec.view;

class RefreshTask implements Runnable {
    final VerticalReaderView view;

    RefreshTask(VerticalReaderView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.listView.stopRefreshing();
        if (view.pageController != null) {
            view.pageController.turnPagePrevious();
        }
    }
}
