package com.zalratec.localreader;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The action bar's scan button: looks for .txt files in the current folder and all folders below
 * it, and lists them flat so they can be selected and imported like any other file.
 */
class RightButtonClickListener implements View.OnClickListener, LocalBookChapterParser.FilesListener {
    final LocalBookBrowseActivity activity;

    RightButtonClickListener(LocalBookBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Results arrive later, and onFilesLoaded replaces whatever listing is showing by then.
        new LocalBookChapterParser().scanFileAsync(this.activity.currentDir, this.activity.scanListener, this);
    }

    @Override
    public void onFilesLoaded(File[] files) {
        // Positions of the old listing no longer apply, so the selection goes first.
        this.activity.clearSelection();
        // Copied into an ArrayList because Arrays.asList gives a fixed-size view that cannot grow
        // or shrink.
        this.activity.adapter.setData(new ArrayList<File>(Arrays.asList(files)));
        this.activity.adapter.notifyDataSetChanged();
    }
}
