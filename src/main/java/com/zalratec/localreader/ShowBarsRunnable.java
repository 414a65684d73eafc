/*
 * Posted by the menu's show() to run 200 ms later. It refreshes the bookmark icon, slides the top
 * bar down and the bottom bar up, then updates the chapter seek bar's range and position.
 */
package com.zalratec.localreader;

import android.view.View;

import com.shuqi.cont1.R;

class ShowBarsRunnable implements Runnable {
    final LocalBookMenuDialog dialog;

    ShowBarsRunnable(LocalBookMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.bookmarkButton.setImageResource(this.dialog.activity.findBookmarkOnPage() != null ? R.drawable.ic_bookmarked : R.drawable.ic_bookmark);
        this.dialog.topBar.startAnimation(this.dialog.topBarEnterAnimation);
        this.dialog.topBar.setVisibility(View.VISIBLE);
        this.dialog.bottomBar.setVisibility(View.VISIBLE);
        this.dialog.bottomBar.startAnimation(this.dialog.bottomEnterAnimation);
        this.dialog.updateChapterSeekBar();
    }
}
