package com.zalratec.localreader;

import android.view.View;

/**
 * Close button of the loading dialog while an imported book is split: the import stops and the
 * reader closes, and the book stays imported, so the split starts again on the next opening.
 */
class ResumeImportCloseListener implements View.OnClickListener {
    final LocalBookReaderActivity activity;

    ResumeImportCloseListener(LocalBookReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unlike ImportCloseListener, the book row is kept. With no loader running, the reader
        // simply closes.
        if (this.activity.chapterLoader != null) {
            this.activity.chapterLoader.cancel();
        }
        this.activity.finish();
    }
}
