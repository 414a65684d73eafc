/*
 * Confirm action of the clean-cache dialog. It resets the current book's download state if the
 * book is cached and switches the mode selector to update mode. It then shows a confirmation toast
 * and hides the reader bar.
 */
package com.zalratec.view;

import android.view.View;

import com.zalratec.control.BookCacheManager;
import com.zalratec.session.ReaderSession;
import com.shuqi.cont1.R;

class CleanCacheClickListener implements View.OnClickListener {
    final ReaderBarDialog.TopActionBarHolder topActionBarHolder;

    CleanCacheClickListener(ReaderBarDialog.TopActionBarHolder holder) {
        topActionBarHolder = holder;
    }

    @Override
    public void onClick(View v) {
        // Flips the mode group's visibility and the title arrow.
        topActionBarHolder.toggleTopMenu();
        if (BookCacheManager.getInstance().isBookCached(
                ReaderSession.mCurBookId)) {
            BookCacheManager.getInstance().resetBookDownloadState(
                    ReaderSession.mCurBookId,
                    ReaderSession.mCurSrcInfo);
            // After the reset, the selector shows update mode rather than local mode.
            topActionBarHolder.setModeChecked(false);
        }
        // The toast is shown whether or not anything was cached.
        topActionBarHolder.readerBarDialog.activity
                .showToast(topActionBarHolder.readerBarDialog.activity
                        .getString(R.string.cache_has_cleaned));
        topActionBarHolder.readerBarDialog.hide();
    }
}
