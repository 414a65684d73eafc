package com.zalratec.localreader;

/**
 * Refreshes the browser once the selected files are imported: the imported files then show their
 * status label instead of a checkbox, and the selection is dropped.
 */
class ScanResultListener implements LocalBookChapterParser.ScanListener {
    final LocalBookBrowseActivity activity;

    ScanResultListener(LocalBookBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // The books are reloaded from the store before the adapter reset, so the rows show their
        // new import status.
        this.activity.localBooks = LocalBookStore.getInstance().listBooks(false);
        this.activity.adapter.resetLocalBookList(this.activity.localBooks);
        this.activity.adapter.resetDirTextFileNumber();
        this.activity.clearSelection();
    }

    @Override
    public void onError(String message) {
        // The selection is kept on error, so the same files can be tried again.
        this.activity.showToast(message);
    }
}
