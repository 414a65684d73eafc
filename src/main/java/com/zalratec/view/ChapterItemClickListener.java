/*
 * Handles taps on the chapter list of the source dialog. A valid row selects that chapter, records
 * its id on the dialog, reports it with the current pending keyword, and then dismisses the
 * dialog.
 */
package com.zalratec.view;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {
        final SourceListDialog dialog;
        
        ChapterItemClickListener(SourceListDialog tag)
        {
            dialog = tag;
        }
        
        public void onItemClick(AdapterView<?> adapterview, View arg1, int i, long l)
        {
            // The row id, not the position, indexes chapterSources; ChapterListAdapter uses the
            // position as the id, so the two agree. Ids outside the list are ignored and the
            // dialog stays open.
            if (l < (long)dialog.chapterSources.size() && l >= 0L) {
                SourceListDialog.ChapterSource chaptersource = (SourceListDialog.ChapterSource)dialog.chapterSources.get((int)l);
                dialog.chapterId = chaptersource.getCid();
                if (dialog.listener != null) {
                    dialog.listener.onSourceSelected(dialog.pendingKeyword, chaptersource);
                }
                dialog.dismiss();
            }
        }
}
