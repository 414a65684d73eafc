package com.zalratec.activity.readview;

import android.app.Activity;
import android.view.View;

import com.zalratec.activity.MainActivity;

/**
 * The end page's shelf button: back to the bookshelf tab, closing the reader.
 */
class BookshelfClickListener implements View.OnClickListener {
    final EndPage page;

    BookshelfClickListener(EndPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // Tab 0 opens first, then the reader finishes; outside an Activity context the tap does
        // nothing.
        if (page.getContext() instanceof Activity) {
            MainActivity.launchTab((Activity) page.getContext(), 0);
            ((Activity) page.getContext()).finish();
        }
    }
}
