/*
 * Forwards page changes from the reader view to the activity. It first restarts the screen-off
 * timer, so turning a page counts as user activity, and then reports the position to the subclass.
 */
package com.zalratec.activity.readview;

class PageChangeListener implements BaseReadViewActivity.OnPageChangedListener {
    final BaseReadViewActivity activity;

    PageChangeListener(BaseReadViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageChanged(int currentPage, int totalPage) {
        activity.resetAutoTimer();
        activity.onPagePositionChanged(currentPage, totalPage);
    }
}
