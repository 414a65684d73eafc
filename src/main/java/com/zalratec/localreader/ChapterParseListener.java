package com.zalratec.localreader;

/**
 * Follows the chapter split of the book being read; ParseBookTask calls it on the main thread.
 */
class ChapterParseListener implements LocalBookChapterParser.ParseListener {
    final LocalBookReaderActivity activity;

    ChapterParseListener(LocalBookReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * The first chapters are saved: open the book where it was left, which also closes the
     * loading dialog.
     */
    @Override
    public void onStart() {
        // When readerController is null, every callback here does nothing; events arriving before
        // it exists are dropped, not queued.
        if (this.activity.readerController != null) {
            this.activity.readerController.reloadBook();
            this.activity.readerController.openLastChapter();
        }
    }

    @Override
    public void onPageReady() {
        if (this.activity.readerController != null) {
            // Reloads after each batch so the chapters saved so far are picked up.
            this.activity.readerController.reloadBook();
        }
    }

    @Override
    public void onFinish() {
        if (this.activity.readerController != null) {
            this.activity.readerController.reloadBook();
        }
    }

    /**
     * Reported like a failed chapter load: a toast, and the loading dialog closes.
     */
    @Override
    public void onError(String message) {
        // Skipped once the activity is finishing, so no toast or dialog update reaches a closing
        // activity.
        if (!this.activity.isFinishing()) {
            this.activity.onLoadError("error");
            this.activity.onChapterContentLoaded(null, 0);
        }
    }
}
