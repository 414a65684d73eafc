/*
 * Second half of show: after the 150 ms delay it slides in the top and bottom bars. It then sets
 * the title from the book meta and syncs the chapter seek bar with the chapter list.
 */
package com.zalratec.view;

import android.view.View;

import com.zalratec.session.ReaderSession;

class ShowDelayRunnable implements Runnable {
    final ReaderBarDialog dialog;
    ShowDelayRunnable(ReaderBarDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        dialog.topActionBarHolder.showTopBar();

        dialog.bottomActionBar.setVisibility(View.VISIBLE);
        dialog.bottomActionBar.startAnimation(dialog.panelShowAnimation);
        if (ReaderSession.isBookMetaValid() && dialog.topActionBarHolder != null) {
            dialog.topActionBarHolder.setTitle(ReaderSession.getBookMeta().getName());
        }
        dialog.updateChapterSeekBar();
    }
}
