/*
 * Adds, lists and deletes bookmarks through the DBBookMark DAO, which the constructor takes once
 * from DataBaseHelper. Writes use createOrUpdate, so adding a bookmark that is already stored
 * updates its row. Per-book reads and deletes filter on the bid column.
 */
package com.zalratec.database;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.zalratec.ReaderApplication;
import com.zalratec.modal.DBBookMark;
import com.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Bookmarks of online books, kept as DBBookMark rows.
 */
public class BookmarkManager {

    private static final String TAG = BookmarkManager.class.getName();

    private RuntimeExceptionDao<DBBookMark, Integer> dao = null;

    public BookmarkManager() {
        DataBaseHelper openHelper = OpenHelperManager.getHelper(ReaderApplication.getContext(), DataBaseHelper.class);
        dao = openHelper.getBookMarkDao();
    }

    public void addBookmark(DBBookMark bookmark) {
        if (bookmark != null) {
            dao.createOrUpdate(bookmark);
        }
    }

    public void addBookmarks(Collection<DBBookMark> bookmarks) {
        // bookmarks must not be null, or the loop throws; null entries inside it are skipped by
        // addBookmark.
        for (DBBookMark bookmark : bookmarks) {
            addBookmark(bookmark);
        }
    }

    public void deleteBookmark(DBBookMark bookmark) {
        if (bookmark != null) {
            dao.delete(bookmark);
        }
    }

    public void deleteBookmarks(Collection<DBBookMark> bookmarks) {
        dao.delete(bookmarks);
    }

    /**
     * Bookmarks of the book in chapter order; an empty list, never null, when there are none.
     */
    public List<DBBookMark> getBookmarks(String bid) {
        List<DBBookMark> bookmarks = null;
        try {
            // Sorted by chapter index, then by start offset within a chapter. A failed query is
            // logged, leaves bookmarks null and so ends in the empty list below.
            bookmarks = dao.queryBuilder().orderBy("cidx", true).orderBy("startOffset", true).where().eq("bid", bid).query();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return bookmarks == null ? new ArrayList<DBBookMark>() : bookmarks;
    }

    public void deleteBookmarksByBid(String bid) {
        // Removes every bookmark of bid in one DELETE statement; errors are logged, not thrown.
        try {
            DeleteBuilder<DBBookMark, Integer> builder = dao.deleteBuilder();
            builder.where().eq("bid", bid);
            builder.delete();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
