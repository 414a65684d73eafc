/*
 * Click handler that moves the end page's related-book list on to its next batch; it does nothing
 * when the page's adapter is not a SuggestBookAdapter.
 */
package com.zalratec.activity.readview;

import android.view.View;

/**
 * 换一批: shows the next batch of related books.
 */
class ChangeSuggestClickListener implements View.OnClickListener {
    final EndPage page;

    ChangeSuggestClickListener(EndPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.suggestAdapter instanceof SuggestBookAdapter) {
            ((SuggestBookAdapter) page.suggestAdapter).nextBatch();
        }
    }
}
