/*
 * Loads chapters for the web book reader. loadBook picks the starting chapter from the session's
 * or the bookshelf's read record and makes sure ReaderSession holds a chapter list, reading book
 * info from the database in local mode or requesting it through the book's source otherwise.
 * loadChapter then fetches one chapter's text through BookCacheManager. At most one book-info task
 * and one chapter task are held; starting another cancels the old one, and the callbacks clear the
 * field and report to readerListener, which is null after destroy. curChapterIndex is set in
 * loadBook and afterwards moves only when a chapter task reports back, while chapterIndex holds
 * the last request. The class also answers the chapter, bookmark and source pickers.
 */
package com.zalratec.control;

import android.content.Context;
import android.os.AsyncTask;

import com.zalratec.activity.ChapterBookmarkPopup;
import com.zalratec.activity.ContentActivity;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMark;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.session.ReaderSession;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.SourceListDialog;
import com.shuqi.cont1.R;
import com.utils.log.Logger;

/**
 * 阅读内容管理：加载书的目录和章节内容，记录阅读位置，处理目录、书签和换源的选择。
 * 目录放在阅读会话（ReaderSession）里，章节内容经 BookCacheManager 读缓存或从来源站点抓取。
 */
public class ContentManager implements ChapterBookmarkPopup.BookmarkListener,
        ChapterBookmarkPopup.ChapterSelectListener, SourceListDialog.SourceCallback {

    private static final String TAG = ContentManager.class.getName();

    /**
     * Receives a loaded chapter; content is null on failure, with the error code.
     */
    public interface ContentCallback {
        void onChapterLoaded(Book.ChapterContent content, int code);
    }

    /**
     * The local book reader's listener.
     */
    public interface ChapterLoadListener extends ContentCallback {
        void onChapterListLoaded(Book.ChapterList list);

        void onChapterMetaLoaded(Book.ChapterMeta meta);

        void onLoadError(String message);

        void onChapterContentLoaded(Book.ChapterContent content, int index);

        @Override
        default void onChapterLoaded(Book.ChapterContent content, int code) {
            // The code is passed on unchanged into the index parameter, so the success path gives
            // 0 there.
            onChapterContentLoaded(content, code);
        }
    }

    /**
     * The web book reader's listener.
     */
    public interface ChapterListener extends ContentCallback {
        void onChapterMetaChanged(Book.ChapterMeta chapterMeta);

        void updateChapterList(Book.ChapterList chapterList);

        void jumpToBookmark(DBBookMark bookmark);

        void showToast2(String message);

        void hideLoading();

        /**
         * The book has no chapter after the last one.
         */
        void onPageLoadStarted();
    }

    /**
     * Takes a loaded book info (chapter list) into the session. With loadFresh the reading
     * chapter is loaded after it.
     */
    public class BookInfoCallback implements BookCacheManager.LoadCallback<Book.BookInfo> {
        private final boolean loadFresh;

        public BookInfoCallback(boolean loadFresh) {
            this.loadFresh = loadFresh;
        }

        @Override
        public void onSuccess(Book.BookInfo result, boolean isCachedResult, int errCode) {
            // The field is cleared first, so isRunning no longer reports this task once its result
            // is handled.
            bookInfoTask = null;
            if (result == null || result.isChapterListEmpty()) {
                // A missing or empty chapter list counts as a failure; code 2 is used when none
                // was given.
                onError(errCode != 0 ? errCode : 2);
                return;
            }
            ReaderSession.updateBookInfo(result);
            if (readerListener != null) {
                readerListener.updateChapterList(result.mChapterList);
            }
            if (loadFresh) {
                int idx = curChapterIndex;
                // 换源后按章节名找回正在读的章节
                if (!StringUtils.isEmpty(pendingTitle)) {
                    // The search starts at the saved index, so the same title elsewhere in the
                    // list only wins if the saved position does not match.
                    int found = findChapterByTitle(result.mChapterList, idx, pendingTitle);
                    if (found >= 0) {
                        idx = found;
                    }
                    pendingTitle = null;
                }
                // The index is clamped into the new list, so a record at chapter 120 on a
                // 100-chapter source opens chapter 99.
                loadChapter(Math.max(0, Math.min(idx, result.mChapterList.size() - 1)));
            }
        }

        @Override
        public void onError(int errCode) {
            bookInfoTask = null;
            // 7 = cancelled, 100 = the same request is already running
            if (errCode == 7 || errCode == 100 || readerListener == null) {
                return;
            }
            readerListener.hideLoading();
            if (loadFresh) {
                // When the load was meant to open a chapter, the failure is reported as a chapter
                // failure. Codes 1, 4 and 8 pass through and any other code becomes 2. Without a
                // chapter load only a toast is shown: the network message for code 1, the server
                // message otherwise.
                readerListener.onChapterLoaded(null, errCode == 1 || errCode == 4 || errCode == 8 ? errCode : 2);
            } else {
                readerListener.showToast2(context.getString(errCode == 1 ? R.string.err_net : R.string.server_error));
            }
        }
    }

    final Context context;
    ChapterListener readerListener;
    /** 正在阅读的章节 */
    int curChapterIndex = 0;
    /** 最后一次请求加载的章节 */
    int chapterIndex = 0;
    /** 阅读记录 */
    DBReadRecord loader;
    volatile boolean busy = false;

    private String bookId;
    private String srcInfo;
    private String pendingTitle;
    private AsyncTask bookInfoTask;
    private AsyncTask chapterTask;

    public ContentManager(Context context) {
        this.context = context;
    }

    public void setChapterListener(ChapterListener listener) {
        this.readerListener = listener;
    }

    /**
     * Opens a book at the chapter of its read record: the session's chapter list is used when it
     * is valid, otherwise it is loaded (cache first, then the book's source).
     */
    public void loadBook(String bookId, String srcInfo) {
        this.bookId = bookId;
        this.srcInfo = srcInfo;
        loader = ReaderSession.getReadRecord();
        if (loader == null) {
            loader = BookshelfManager.getInstance().findRecord(bookId, srcInfo);
        }
        // A record whose chapter index is 0 or negative, or no record at all, starts at chapter 0.
        curChapterIndex = loader != null && loader.getCidx() > 0 ? loader.getCidx() : 0;
        chapterIndex = curChapterIndex;

        if (ReaderSession.isChapterListValid()) {
            if (readerListener != null) {
                readerListener.updateChapterList(ReaderSession.getChapterList());
            }
            loadChapter(Math.min(curChapterIndex, getChapterCount() - 1));
        } else {
            cancelTask(bookInfoTask);
            // Local-mode books take their chapter list from the database and open the reading
            // chapter when it arrives.
            if (loader != null && loader.isLocalMode()) {
                bookInfoTask = BookCacheManager.getInstance().asyncGetBookInfoFromDb(bookId, srcInfo,
                        new BookInfoCallback(true));
            } else {
                bookInfoTask = BookCacheManager.getInstance().asyncGetBookInfoForRecord(srcInfo, loader,
                        ReaderSession.getBookInfo(), new SourceAwareCallback(this, this, true, bookId));
            }
        }
    }

    /**
     * Fetches the chapter list again and reloads the reading chapter (retry after an error).
     */
    public void reloadChapterList() {
        // In local mode the list is not fetched again; only the reading chapter is reloaded.
        if (loader != null && loader.isLocalMode()) {
            loadChapter(curChapterIndex);
            return;
        }
        cancelTask(bookInfoTask);
        bookInfoTask = BookCacheManager.getInstance().asyncGetBookInfoForRecord(srcInfo, loader,
                ReaderSession.getBookInfo(), new SourceAwareCallback(this, this, true, bookId));
    }

    /**
     * Fetches the newest chapter list of the current source; with changed false the reading
     * chapter is kept as it is.
     */
    public void refreshSource(boolean changed) {
        cancelTask(bookInfoTask);
        bookInfoTask = BookCacheManager.getInstance().asyncFetchChapterList(srcInfo, loader,
                ReaderSession.getBookInfo(), new SourceAwareCallback(this, this, changed, bookId));
    }

    /**
     * Reads the book from the site the reader came from (its catalogue url = a source).
     */
    public void openLink(String link) {
        onSourceSelected(link, null);
    }

    public void destroy() {
        readerListener = null;
        cancelTask(bookInfoTask);
        cancelTask(chapterTask);
        bookInfoTask = null;
        chapterTask = null;
    }

    public int getCurChapterIndex() {
        return curChapterIndex;
    }

    /** The chapter last asked for, which the menu's seek bar marks before its text arrives. */
    public int getChapterIndex() {
        return chapterIndex;
    }

    public Book.ChapterMeta getCurChapterMeta() {
        Book.ChapterList list = ReaderSession.getChapterList();
        if (list == null || curChapterIndex < 0 || curChapterIndex >= list.size()) {
            return null;
        }
        return list.getChapter(curChapterIndex);
    }

    public Book.ChapterList getChapterList() {
        return ReaderSession.getChapterList();
    }

    /**
     * The book's chapter count.
     */
    public int getChapterState() {
        return getChapterCount();
    }

    public int getChapterCount() {
        Book.ChapterList list = ReaderSession.getChapterList();
        return list == null ? 0 : list.size();
    }

    public void setCurPageIdx(int pageIdx) {
        // 翻页时每帧都会通知，只在页码变化时写入阅读记录
        if (loader != null && loader.getPageIdx() != pageIdx) {
            loader.updatePage(pageIdx);
        }
    }

    /**
     * @return false when there is no next chapter (local mode, or a fetch is not possible)
     */
    public boolean loadNextChapter() {
        if (isRunning(chapterTask) || isRunning(bookInfoTask)) {
            // 下一章正在加载
            return true;
        }
        int next = curChapterIndex + 1;
        if (next < getChapterCount()) {
            // 本地模式下没有缓存的章节不去联网，提示切换到更新模式
            if (loader != null && loader.isLocalMode() && context instanceof ContentActivity
                    && !BookCacheManager.getInstance().hasChapterContent(bookId, ReaderSession.getChapterList().getChapter(next).id)) {
                // chapterIndex is set back to the chapter still being read, since nothing new is
                // loading.
                chapterIndex = curChapterIndex;
                ((ContentActivity) context).showNotice(context.getString(R.string.chapter_not_cached_in_local_mode),
                        new UpdateModeClickListener(this));
                return true;
            }
            return loadChapter(next);
        }
        // Local mode or a missing read record cannot fetch a newer list, so the end of the book is
        // reached.
        if (loader == null || loader.isLocalMode()) {
            return false;
        }
        // 已是最后一章：先取最新目录，有新章节就接着读
        bookInfoTask = BookCacheManager.getInstance().asyncFetchChapterList(srcInfo, loader,
                ReaderSession.getBookInfo(), new NewestChapterCallback(this, this, false, true));
        // True when a request for the newest list was started.
        return bookInfoTask != null;
    }

    public boolean loadPreChapter() {
        if (curChapterIndex - 1 < 0) {
            if (readerListener != null) {
                readerListener.showToast2(context.getString(R.string.first_chapter));
            }
            return false;
        }
        return loadChapter(curChapterIndex - 1);
    }

    public void jumpToChapter(int index) {
        loadChapter(index);
    }

    /**
     * Loads chapter index of the session's list; the listener gets onChapterMetaChanged at once
     * and onChapterLoaded when the text is there.
     */
    public boolean loadChapter(final int index) {
        Book.ChapterList list = ReaderSession.getChapterList();
        if (list == null || index < 0 || index >= list.size()) {
            return false;
        }
        Book.ChapterMeta meta = list.getChapter(index);
        return loadChapterMeta(index, meta);
    }

    private boolean loadChapterMeta(final int index, final Book.ChapterMeta meta) {
        // The old chapter request is cancelled before chapterIndex changes, so a late reply from
        // it cannot overwrite the new chapter.
        cancelTask(chapterTask);
        chapterIndex = index;
        if (readerListener != null) {
            // The listener gets the chapter's meta before its text, so titles can update while the
            // text loads.
            readerListener.onChapterMetaChanged(meta);
        }
        chapterTask = BookCacheManager.getInstance().asyncGetChapterContent(ReaderSession.getBookMeta(), bookId,
                meta, new ChapterContentCallback(index, meta));
        return true;
    }

    private class ChapterContentCallback implements BookCacheManager.LoadCallback<Book.ChapterContent> {
        private final int index;
        private final Book.ChapterMeta meta;

        ChapterContentCallback(int index, Book.ChapterMeta meta) {
            this.index = index;
            this.meta = meta;
        }

        @Override
        public void onSuccess(Book.ChapterContent result, boolean isCachedResult, int errCode) {
            chapterTask = null;
            curChapterIndex = index;
            // The read record is written only when the chapter index or id differs from what it
            // already holds.
            if (loader != null && (loader.getCidx() != index || !meta.id.equals(loader.getCid()))) {
                loader.updateChapter(index, meta.id, meta.title, meta.getHost());
            }
            if (readerListener != null) {
                readerListener.onChapterLoaded(result, 0);
            }
        }

        @Override
        public void onError(int errCode) {
            Logger.d(TAG, "load chapter " + index + " failed: " + errCode);
            // Cancelled or duplicate requests change nothing; a newer request has already replaced
            // chapterTask.
            if (errCode == 7 || errCode == 100) {
                return;
            }
            chapterTask = null;
            // Even on failure the reader moves to the requested chapter, so a retry reloads that
            // chapter.
            curChapterIndex = index;
            if (readerListener != null) {
                readerListener.onChapterLoaded(null, errCode);
            }
        }
    }

    private static boolean isRunning(AsyncTask task) {
        // A task counts as running until it finishes or is cancelled; null counts as not running.
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled();
    }

    private void cancelTask(AsyncTask task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
        // The field is compared by reference, so passing chapterTask also clears that field. The
        // bookInfoTask field is left for the caller to overwrite.
        if (task == chapterTask) {
            chapterTask = null;
        }
    }

    private int findChapterByTitle(Book.ChapterList list, int begin, String title) {
        // The given position is tried first, then the whole list from the start. For example, with
        // the title at 5 and 40 and begin 40, the result is 40; with begin 3 it is 5. The result
        // is −1 when no chapter has the title.
        if (begin >= 0 && begin < list.size() && title.equals(list.getChapter(begin).title)) {
            return begin;
        }
        for (int i = 0; i < list.size(); i++) {
            if (title.equals(list.getChapter(i).title)) {
                return i;
            }
        }
        return -1;
    }

    void updateTips(String tips) {
        if (readerListener != null) {
            readerListener.showToast2(tips);
        }
    }

    // 目录里点选的章节
    @Override
    public void onChapterSelected(int chapterIndex) {
        loadChapter(chapterIndex);
    }

    @Override
    public void onBookmarkSelected(DBBookMark bkm) {
        if (readerListener != null) {
            readerListener.jumpToBookmark(bkm);
        }
    }

    /**
     * A row of the chapter list was chosen; its chapter index is given.
     */
    @Override
    public void onBookmarkRemoved(int chapterIndex) {
        // The given chapter is loaded, as for a chapter pick.
        loadChapter(chapterIndex);
    }

    /**
     * With a chapter source the reading chapter is read from that page; otherwise keyword names
     * the new source of the whole book.
     */
    @Override
    public void onSourceSelected(String keyword, SourceListDialog.ChapterSource source) {
        Book.ChapterMeta cur = getCurChapterMeta();
        if (source != null) {
            Book.ChapterMeta meta = new Book.ChapterMeta();
            meta.id = source.getCid();
            meta.url = source.getUrl();
            // The replacement meta keeps the current chapter's number and title and takes its id
            // and url from the chosen page; empty strings are used when no chapter is open.
            meta.cidx = cur != null ? cur.cidx : "";
            meta.title = cur != null ? cur.title : "";
            // The chapter is loaded at the current position, so the list index stays where it is.
            loadChapterMeta(curChapterIndex, meta);
        } else if (!StringUtils.isEmpty(keyword) && loader != null) {
            srcInfo = keyword;
            ReaderSession.mCurSrcInfo = keyword;
            // The title of the open chapter is kept in pendingTitle, which
            // BookInfoCallback.onSuccess uses to find the same chapter in the new list.
            pendingTitle = cur != null ? cur.title : null;
            cancelTask(bookInfoTask);
            // 不带旧目录，直接从新来源取目录
            bookInfoTask = BookCacheManager.getInstance().asyncFetchChapterList(keyword, loader, null,
                    new SourceAwareCallback(this, this, true, bookId));
        }
    }

    @Override
    public void onBookChanged(String newBookId) {
        if (!StringUtils.isEmpty(newBookId)) {
            // The book is opened in a new reader screen with the current source info; an empty id
            // is ignored.
            ContentActivity.start(context, newBookId, srcInfo);
        }
    }
}
