/*
 * Handles a tap on another site in the end page's source list. Out-of-range positions, sites
 * without a source id and the site already being read are ignored. Otherwise a confirmation dialog
 * is shown, and only on confirm is the position stored in page.sourceIndex and the site's source
 * id handed to page.sourceChangeListener.
 */
package com.zalratec.activity.readview;

import android.view.View;

import com.zalratec.view.SourceListDialog;
import com.zalratec.widget.FixedListView;
import com.shuqi.cont1.R;

/**
 * A tap on another site asks for confirmation, then the reader switches the book to that site.
 */
class OtherSourceClickListener implements FixedListView.OnItemClickListener {
    final EndPage page;

    OtherSourceClickListener(EndPage page) {
        this.page = page;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Guards against a null list or a position that no longer exists after the list changed.
        if (page.otherSources == null || position < 0 || position >= page.otherSources.size()) {
            return;
        }
        final SourceListDialog.SourceSite site = page.otherSources.get(position);
        if (site.getSourceId() == null || site.getSourceId().equals(page.sid)) {
            return;
        }
        page.showConfirmDialog(R.string.change_source_notice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored only after the user confirms, so a cancelled dialog leaves
                // sourceIndex unchanged.
                page.sourceIndex = position;
                if (page.sourceChangeListener != null) {
                    page.sourceChangeListener.onSourceSelected(site.getSourceId(), null);
                }
            }
        });
    }
}
