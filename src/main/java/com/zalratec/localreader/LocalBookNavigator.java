/*
 * Holds one local book, its chapter list, its bookmarks and the current chapter index, and loads
 * chapter text from the book file on background threads. openBook reads the book, chapters and
 * marks from LocalBookStore in a BookLoadTask, then calls the listener's onChapterListLoaded.
 * loadChapter and its wrappers check the index, then a ChapterLoadTask maps that chapter's byte
 * range of the file, decodes it with the book's charset and passes a ChapterContent to the
 * listener. The listener must be set before either task finishes, because both post-execute steps
 * call it.
 */
package com.zalratec.localreader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalratec.control.ContentManager;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.zalratec.localreader.modal.DBLocalBookMark;
import com.zalratec.modal.Book.ChapterContent;
import com.zalratec.modal.Book.ChapterList;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.LogUtils.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class LocalBookNavigator {
    private int bookId;
    private DBLocalBook book;
    private List<DBLocalBookChapter> chapters;
    private List<DBLocalBookMark> marks;
    private int chapterIndex = 0;
    /**
     * Must be set through setListener before openBook or any chapter load completes.
     */
    private ContentManager.ChapterLoadListener listener = null;
    private Context context;
    /**
     * Stays null until loadBook runs, so addMark, removeMark and saveLastReadTime need openBook to
     * have finished.
     */
    private LocalBookStore store;

    public LocalBookNavigator(Context context) {
        this.context = context;
    }

    /**
     * Runs on BookLoadTask's background thread. When no row matches, chapters and marks keep their
     * earlier values.
     */
    private void loadBook(int bid) {
        this.bookId = bid;
        this.store = LocalBookStore.getInstance();
        this.book = this.store.getBook(this.bookId);

        if (this.book != null) {
            this.chapters = this.store.getChapters(this.book.getBid());
            this.marks = this.store.getMarks(this.book.getBid());
        }
    }


    private void showToast(String msg) {
        Toast.makeText(this.context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The mark is tied to the current chapterIndex. The list is then re-read, so it stays newest
     * first.
     */
    public void addMark(int startOffset, String content, double progress) {
        DBLocalBookMark mark = new DBLocalBookMark();
        mark.setBid(this.book.getBid());
        mark.setCidx(this.chapterIndex);
        mark.setStartOffset(startOffset);
        mark.setContent(content);
        mark.setAddtimestamp(new Date());
        mark.setProgress(progress);
        store.addMark(mark);
        this.marks = store.getMarks(this.book.getBid());
    }

    public void removeMark(DBLocalBookMark mark) {
        store.deleteMark(mark);
        this.marks = store.getMarks(this.book.getBid());
    }

    /**
     * Deletes each mark by id, then reloads the list once.
     */
    public void removeMarks(Collection<DBLocalBookMark> mark) {
        for (DBLocalBookMark m : mark) {
            store.deleteMark(m);
        }
        this.marks = store.getMarks(this.book.getBid());
    }

    public List<DBLocalBookMark> getMarks() {
        return this.marks;
    }

    public List<DBLocalBookChapter> getChapters() {
        return this.chapters;
    }

    /**
     * Throws if chapters is null or chapterIndex is out of range, e.g. with an empty list.
     */
    public DBLocalBookChapter getCurrentChapter() {
        return (DBLocalBookChapter) this.chapters.get(this.chapterIndex);
    }

    public int getChapterIndex() {
        return this.chapterIndex;
    }

    public DBLocalBook getBook() {
        return this.book;
    }

    public int getChapterCount() {
        return this.chapters.size();
    }

    /**
     * Returns true only when a task is started, not when the load succeeds. For example, with 10
     * chapters, index 10 shows a toast: import status 0 gives the no-more-next-page message, and
     * any other status gives message_handle_next_chapters_not_done. When chapters is null, the
     * upper bound check is skipped.
     */
    public boolean loadChapter(int newChapterIndex) {
        if (newChapterIndex < 0) {
            showToast(this.context.getString(R.string.message_no_more_previous_page));
            return false;
        } else if (this.chapters != null && newChapterIndex >= this.chapters.size()) {
            if (this.book.getImportStatus() == 0) {
                showToast(this.context.getString(R.string.message_no_more_next_page));
            } else {
                showToast(this.context.getString(R.string.message_handle_next_chapters_not_done));
            }
            return false;
        } else {
            DensityUtils.executeTask(new ChapterLoadTask(newChapterIndex));
            return true;
        }
    }

    /**
     * Resumes at the saved chapter; a negative saved index falls back to chapter 0.
     */
    public void openLastChapter() {
        if (this.book != null) {
            int chapterIndex = this.book.getChapterIndex();
            if (chapterIndex >= 0) {
                loadChapter(chapterIndex);
            } else {
                loadChapter(0);
            }
        }
    }

    public boolean nextChapter() {
        return loadChapter(this.chapterIndex + 1);
    }

    /**
     * Requesting the current index does nothing; use loadChapter to reload it.
     */
    public void jumpToChapter(int newChapterIndex) {
        if (this.chapterIndex != newChapterIndex) {
            loadChapter(newChapterIndex);
        }
    }

    public boolean previousChapter() {
        return loadChapter(this.chapterIndex - 1);
    }

    /**
     * Re-reads the chapters and passes the fresh row to copyBook on the same book object.
     */
    public void reloadBook() {
        if (this.book != null) {
            this.chapters = this.store.getChapters(this.book.getBid());
            this.book.copyBook(store.getBook(this.book.getBid()));
        }
    }

    public void setListener(ContentManager.ChapterLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the in-memory book, then writes the whole row. It is ignored when no book is loaded.
     */
    public void saveProgress(int chapterIndex, int offset, double progress) {
        if (this.book != null) {
            this.book.setChapterIndex(chapterIndex);
            this.book.setPageIndex(offset);
            this.book.setProgress(progress);
            this.store.updateBook(this.book);
        }
    }

    public void saveLastReadTime() {
        this.book.setLastReadTime(new Date(System.currentTimeMillis()));
        this.store.updateBook(this.book);
    }

    public void openBook(int bid) {
        this.bookId = bid;
        new BookLoadTask().execute();
    }

    /**
     * Its own chapterIndex shadows the navigator's, which is reached as
     * LocalBookNavigator.this.chapterIndex.
     */
    private class ChapterLoadTask extends AsyncTask<Object, Object, ChapterContent> {
        int chapterIndex = 0;

        ChapterLoadTask(int idx) {
            this.chapterIndex = idx;
        }

        @Override
        protected void onPostExecute(ChapterContent result) {
            showContent(result);
        }

        @Override
        protected ChapterContent doInBackground(Object... params) {
            return loadContent(params);
        }

        /**
         * Returns null when there is no book, the file is missing, the index is past the end, no
         * listener is set, or any exception occurs (it is logged).
         */
        protected ChapterContent loadContent(Object... params) {
            ChapterContent chapter = null;
            if (book != null && new File(book.getBookPath()).exists()) {
                try {
                    MappedByteBuffer mappedByteBuffer;
                    if (this.chapterIndex < chapters.size()) {
                        long offset = ((DBLocalBookChapter) chapters.get(this.chapterIndex)).getStartOffset();
                        long size = ((DBLocalBookChapter) chapters.get(this.chapterIndex)).getLength();

                        // UTF-16 uses 2-byte code units, so the range is aligned to even bytes.
                        // For example, offset 101 and size 51 become 100 and 50, so decoding never
                        // starts halfway through a unit.
                        if (book.getCharset().contains("UTF-16")) {
                            if (offset % 2 != 0) {
                                offset -= 1;
                            }

                            if (size % 2 != 0) {
                                size -= 1;
                            }
                        }

                        RandomAccessFile bookFile = new RandomAccessFile(book.getBookPath(), "r");
                        // Maps only the chapter's bytes, offset to offset+size, read-only.
                        mappedByteBuffer = bookFile.getChannel().map(FileChannel.MapMode.READ_ONLY, offset, size);

                        if (mappedByteBuffer != null) {
                            Charset charset = Charset.forName(book.getCharset());
                            CharBuffer charBuffer = charset.decode(mappedByteBuffer);
                            // The navigator's index changes only after a successful decode, so a
                            // failed load leaves it on the previous chapter.
                            LocalBookNavigator.this.chapterIndex = this.chapterIndex;

                            if (listener != null) {
                                chapter = new ChapterContent();
                                chapter.mCid = String.valueOf(LocalBookNavigator.this.chapterIndex);
                                chapter.mTitle = ((DBLocalBookChapter) chapters.get(this.chapterIndex)).getTitle();
                                chapter.mContent = charBuffer.toString();
                            }
                        }
                        bookFile.close();
                    } else {
                        chapter = null;
                    }
                    // Runs on the background thread for any existing file, even when the index is
                    // out of range.
                    saveLastReadTime();
                } catch (Exception e) {
                    Logger.logException(LocalBookNavigator.class.getName(), e);
                }
            }
            return chapter;
        }

        /**
         * Runs on the UI thread. A null result first triggers onLoadError("error"), then is still
         * passed to onChapterLoaded, and the index argument is always 0.
         */
        protected void showContent(ChapterContent chapterContent) {
            if (chapterContent == null) {
                listener.onLoadError("error");
            }
            listener.onChapterLoaded(chapterContent, 0);
        }
    }

    private class BookLoadTask extends AsyncTask<Object, Object, Object> {
        private BookLoadTask() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            loadBook(bookId);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Passes a null list; the call only signals that the book, chapters and marks are
            // loaded.
            listener.onChapterListLoaded((ChapterList) null);
        }
    }
}
