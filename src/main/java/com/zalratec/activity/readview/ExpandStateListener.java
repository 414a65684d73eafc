/*
 * Keeps the end page's title line in step with the expandable list of other sources. When the list
 * is expanded and page.otherSources is non-null, the line shows 共N个来源 with N the list size;
 * otherwise the line is hidden.
 */
package com.zalratec.activity.readview;

import android.view.View;

import com.zalratec.widget.ExpandableListView;

/**
 * While the other sites are expanded, the line under them counts them.
 */
class ExpandStateListener implements ExpandableListView.OnStateChangeListener {
    final EndPage page;

    ExpandStateListener(EndPage page) {
        this.page = page;
    }

    @Override
    public void onStateChange(boolean expanded) {
        if (expanded && page.otherSources != null) {
            page.titleView.setText("共" + page.otherSources.size() + "个来源");
            page.titleView.setVisibility(View.VISIBLE);
        } else {
            page.titleView.setVisibility(View.GONE);
        }
    }
}
