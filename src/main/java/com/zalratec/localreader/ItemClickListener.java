package com.zalratec.localreader;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A folder row opens that folder; a file row goes to the activity, which toggles its checkbox or
 * offers to read it.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final LocalBookBrowseActivity activity;

    ItemClickListener(LocalBookBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used as the adapter index, so a header view added to the list would
        // shift every row.
        File file = this.activity.adapter.getItem(position);
        // A folder replaces the listing and never reaches handleItemClick, so folders are never
        // checked.
        if (file.isDirectory()) {
            this.activity.showDirectory(file);
        } else {
            this.activity.handleItemClick(view, file, position);
        }
    }
}
