/*
 * Opens the intro page of a tapped related book. The book is read from the end page's adapter, so
 * the position is taken within the batch on screen, and nothing happens when the page's context is
 * not an Activity.
 */
package com.zalratec.activity.readview;

import android.app.Activity;
import android.view.View;

import com.zalratec.activity.BookIntroPage;
import com.zalratec.modal.SuggestBooks;
import com.zalratec.widget.FixedListView;

/**
 * Opens the intro page of the tapped related book.
 */
class SuggestBookClickListener implements FixedListView.OnItemClickListener {
    final EndPage page;

    SuggestBookClickListener(EndPage page) {
        this.page = page;
    }

    @Override
    public void onItemClick(View view, int position) {
        // getItem adds the adapter's batch start, so row 1 of the second batch is book 5.
        SuggestBooks.SuggestBook book = (SuggestBooks.SuggestBook) page.suggestAdapter.getItem(position);
        if (book != null && page.getContext() instanceof Activity) {
            BookIntroPage.openBookIntro((Activity) page.getContext(), book.getId(), book.getSrcInfo());
        }
    }
}
