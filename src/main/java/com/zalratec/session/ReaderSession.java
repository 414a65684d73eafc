package com.zalratec.session;

import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.utils.StringUtils;

/**
 * The book being read: its id and source, its read record and the book info (meta and chapter
 * list) that the reader loaded last. There is one session per process, shared by the reader, its
 * panels and the book pages.
 */
public class ReaderSession {
    public static String mCurBookId;
    public static String mCurSrcInfo;
    private static DBReadRecord readRecord;
    private static Book.BookInfo bookInfo;

    /**
     * Points the session at a book. Its read record is found or created; the book info is the one
     * cached for it until the reader hands over a newer one.
     */
    public static synchronized void setCurReadBook(String bookId, String srcInfo) {
        // The cached book info is reloaded only when the book id changes. For the same book, a
        // newer info handed over through updateBookInfo is kept.
        if (bookId == null || !bookId.equals(mCurBookId)) {
            bookInfo = bookId == null ? null : BookCacheManager.getInstance().loadBookInfoFromCache(bookId);
        }
        mCurBookId = bookId;
        mCurSrcInfo = srcInfo;
        // The record is looked up again on every call, with the given srcInfo, even when the book
        // is the same. A null id clears both the record and the info.
        readRecord = bookId == null ? null : BookshelfManager.getInstance().findRecord(bookId, srcInfo);
    }

    /**
     * These reads are not synchronized, unlike the setters.
     */
    public static DBReadRecord getReadRecord() {
        return readRecord;
    }

    public static Book.BookInfo getBookInfo() {
        return bookInfo;
    }

    public static synchronized void updateBookInfo(Book.BookInfo info) {
        bookInfo = info;
    }

    public static DBBookMeta getBookMeta() {
        return bookInfo == null ? null : bookInfo.mBookMeta;
    }

    public static Book.ChapterList getChapterList() {
        return bookInfo == null ? null : bookInfo.mChapterList;
    }

    public static boolean isBookMetaValid() {
        return getBookMeta() != null;
    }

    public static boolean isChapterListValid() {
        return bookInfo != null && !bookInfo.isChapterListEmpty();
    }

    /**
     * True when the chapter list ends with the newest chapter that the book's meta names (or the
     * meta names none).
     */
    public static boolean isChapterListMatchNewest() {
        // An empty or missing chapter list never matches, even when the meta names no newest
        // chapter.
        if (!isChapterListValid()) {
            return false;
        }
        DBBookMeta meta = getBookMeta();
        // Without a newest chapter title there is nothing to compare, so the list counts as
        // current.
        if (meta == null || StringUtils.isEmpty(meta.getSiteLastChapter())) {
            return true;
        }
        return meta.getSiteLastChapter().equals(bookInfo.mChapterList.lastChapterTitle());
    }
}
