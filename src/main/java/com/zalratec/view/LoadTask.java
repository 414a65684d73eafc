/*
 * Posted after a pull-up: ends the list's refreshing state, then moves the reader to the next
 * page.
 */
package com.zalratec.view;

class LoadTask implements Runnable {

    final VerticalReaderView view;

    LoadTask(VerticalReaderView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Runs before the controller check so the indicator clears even when there is no
        // controller to turn pages.
        view.listView.stopRefreshing();
        if (view.pageController != null) {
            view.pageController.turnPageNext();
        }
    }
}
