package com.zalratec.localreader;

import android.os.AsyncTask;

import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;

import java.io.File;
import java.util.List;

/**
 * Splits a book into chapters in the background. A book not split yet first has the beginning of
 * its file split; once those chapters are saved the listener's onStart lets the reader open them.
 * A book whose beginning is split (status 1) then has the rest split from the end of its last
 * chapter, in batches that each raise onPageReady. Every listener call is made on the main thread,
 * including the parser's own onPageReady and onError, which it makes from the worker thread.
 */
class ParseBookTask extends AsyncTask<DBLocalBook, Integer, Boolean> implements LocalBookChapterParser.ParseListener {
    private static final int START = 0;
    private static final int PAGE_READY = 1;
    private static final int ERROR = 2;

    final LocalBookChapterParser parser;
    private final LocalBookChapterParser.ParseListener listener;
    private boolean firstPass = false;
    private boolean started = false;
    private String errorMessage = "";

    ParseBookTask(LocalBookChapterParser parser, LocalBookChapterParser.ParseListener listener) {
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(DBLocalBook... params) {
        DBLocalBook bean = params[0];
        File file = new File(bean.getBookPath());
        LocalBookStore store = LocalBookStore.getInstance();
        // Status 2, or status 0 with no chapters, means the beginning is not split yet. Status 0
        // with 5 chapters skips straight to the rest.
        if (bean.getImportStatus() == 2 || (bean.getImportStatus() == 0 && bean.getTotalChapter() == 0)) {
            firstPass = true;
            // A false result here ends the run, and onPostExecute then sends neither onStart nor
            // onFinish.
            if (!this.parser.splitChapters(file, store, bean, this)) {
                return false;
            }
            // Nothing to read: an empty file, or one the parser could not read.
            if (bean.getImportStatus() != 1 && bean.getTotalChapter() == 0) {
                publishProgress(ERROR);
                return false;
            }
            // The parser may also call onStart during the split, so the listener can receive it
            // more than once.
            if (bean.getTotalChapter() > 0) {
                publishProgress(START);
            }
        }
        // Checked again because the first pass may have set status 1, so one run can do both
        // passes.
        if (bean.getImportStatus() == 1) {
            List<DBLocalBookChapter> chapters = store.getChapters(bean.getBid());
            long from = 0;
            // Resumes where the last saved chapter ends. For example, offset 1200 with length 300
            // resumes at 1500; with no chapters it starts at 0.
            if (chapters != null && chapters.size() > 0) {
                DBLocalBookChapter last = chapters.get(chapters.size() - 1);
                from = last.getStartOffset() + last.getLength();
            }
            if (bean.getChapterType() == 0) {
                return this.parser.splitChaptersStreaming(file, store, bean, this, from);
            }
            return this.parser.splitChaptersFrom(file, store, bean, this, from);
        }
        // Any status other than 1 here leaves nothing to split and counts as finished.
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (this.listener == null) {
            return;
        }
        switch (values[0]) {
            case START:
                // Recorded so onPostExecute does not send onStart again.
                started = true;
                this.listener.onStart();
                break;
            case PAGE_READY:
                this.listener.onPageReady();
                break;
            case ERROR:
                // errorMessage is still empty when ERROR came from the nothing-to-read check
                // rather than from the parser.
                this.listener.onError(errorMessage);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostExecute(Boolean finished) {
        // A false result sends no onFinish.
        if (this.listener != null && finished) {
            // A first pass that saved no chapter of its own still opens the book once the rest
            // is split.
            if (firstPass && !started) {
                this.listener.onStart();
            }
            this.listener.onFinish();
        }
    }

    @Override
    public void onStart() {
        // The parser calls these on the worker thread; publishProgress delivers them on the main
        // thread.
        publishProgress(START);
    }

    @Override
    public void onPageReady() {
        publishProgress(PAGE_READY);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(String message) {
        // Written on the worker thread and read in onProgressUpdate.
        errorMessage = message;
        publishProgress(ERROR);
    }
}
