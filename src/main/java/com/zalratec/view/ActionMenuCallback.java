/*
 * Acts on the top bar's overflow menu. When an item is chosen it hides the reader bar and then
 * adds a bookmark, opens the book's intro page, or opens the current chapter's source URL in the
 * web view.
 */
package com.zalratec.view;

import com.zalratec.activity.BookIntroPage;
import com.zalratec.activity.DiscoverWebViewActivity;
import com.zalratec.modal.Book;
import com.zalratec.session.ReaderSession;

class ActionMenuCallback implements SelectContentDialog.ItemSelectListener {

    final ReaderBarDialog.TopActionBarHolder topActionBarHolder;
    ActionMenuCallback(ReaderBarDialog.TopActionBarHolder holder) {
        this.topActionBarHolder = holder;
    }

    @Override
    public void onItemSelected(int pos) {
        // Hiding first starts the overlay's exit animations, so the bar closes while the chosen
        // action runs.
        topActionBarHolder.readerBarDialog.hide();
        // Positions follow the order of the menu's label list: bookmark, intro page, source.
        switch (pos) {
        case 0:
            topActionBarHolder.readerBarDialog.activity.addBookmark();
            break;

        case 1:
            BookIntroPage.openBookIntro(topActionBarHolder.readerBarDialog.activity, ReaderSession.mCurBookId,
                    ReaderSession.mCurSrcInfo);
            break;

        case 2:
            Book.ChapterMeta meta = topActionBarHolder.readerBarDialog.activity.getContentManager()
                    .getCurChapterMeta();
            // With no current chapter metadata there is no URL to open, so nothing happens.
            if (meta != null) {
                DiscoverWebViewActivity
                        .openUrl(
                                topActionBarHolder.readerBarDialog.activity,
                                meta.url);
            }
            break;

        default:
            break;
        }
    }
}
