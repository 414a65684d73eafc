package com.zalratec.localreader;

import com.zalratec.widget.BottomSelectDialog;

/**
 * Receives the cancel row's view id; cancelling only closes the dialog, which it does itself.
 */
class DialogClickListener implements BottomSelectDialog.ItemClickCallback {
    final LocalBookBrowseActivity activity;

    DialogClickListener(LocalBookBrowseActivity activity) {
        this.activity = activity;
    }

    /**
     * Every id is ignored, so any other row given this callback also does nothing.
     */
    @Override
    public void onItemSelected(int id) {
    }
}
